/*
 * Counts mine boxes whose gift was pet parts: the base class subscribes to the event number given
 * here, and the key picks the quest text.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

/**
 * Quest counting mine boxes that gave pet parts.
 */
public class TaskBoxGetPetParts extends TaskBoxGetReward {

    @SuppressWarnings("unused")
    protected TaskBoxGetPetParts() {
    }

    TaskBoxGetPetParts(TaskData data) {
        super(data);
    }

    TaskBoxGetPetParts(TaskBoxGetPetParts task, TaskData data) {
        super(task, data);
    }

    @Override
    protected int getGiftEvent() {
        // 341: box gift of pet parts
        return 341;
    }

    @Override
    protected String getLocalizationKey() {
        return "QUEST_BOX_GIFT_PET_PARTS";
    }

    /**
     * The copy is built from this task and its current data.
     */
    @Override
    public GameTask clone() {
        return new TaskBoxGetPetParts(this, getData());
    }
}
