/*
 * Counts mine boxes whose gift was crystals: the base class subscribes to the event number given
 * here, and the key picks the quest text.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

/**
 * Quest counting mine boxes that gave crystals.
 */
public class TaskBoxGetCrystals extends TaskBoxGetReward {

    @SuppressWarnings("unused")
    protected TaskBoxGetCrystals() {
    }

    TaskBoxGetCrystals(TaskData data) {
        super(data);
    }

    TaskBoxGetCrystals(TaskBoxGetCrystals task, TaskData data) {
        super(task, data);
    }

    @Override
    protected int getGiftEvent() {
        // 344: box gift of crystals
        return 344;
    }

    @Override
    protected String getLocalizationKey() {
        return "QUEST_BOX_GIFT_CRYSTALS";
    }

    /**
     * The copy is built from this task and its current data.
     */
    @Override
    public GameTask clone() {
        return new TaskBoxGetCrystals(this, getData());
    }
}
