/*
 * Counts mine boxes whose gift was minerals: the base class subscribes to the event number given
 * here, and the key picks the quest text.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

/**
 * Quest counting mine boxes that gave minerals.
 */
public class TaskBoxGetMinerals extends TaskBoxGetReward {

    @SuppressWarnings("unused")
    protected TaskBoxGetMinerals() {
    }

    TaskBoxGetMinerals(TaskData data) {
        super(data);
    }

    TaskBoxGetMinerals(TaskBoxGetMinerals task, TaskData data) {
        super(task, data);
    }

    @Override
    protected int getGiftEvent() {
        // 343: box gift of minerals
        return 343;
    }

    @Override
    protected String getLocalizationKey() {
        return "QUEST_BOX_GIFT_MINERALS";
    }

    /**
     * The copy is built from this task and its current data.
     */
    @Override
    public GameTask clone() {
        return new TaskBoxGetMinerals(this, getData());
    }
}
