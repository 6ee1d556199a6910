/*
 * Counts mine boxes that gave coins: the base class subscribes to the event number returned here,
 * and the key picks the quest text.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

/**
 * Quest counting mine boxes that gave coins.
 */
public class TaskBoxGetCoins extends TaskBoxGetReward {

    @SuppressWarnings("unused")
    protected TaskBoxGetCoins() {
    }

    TaskBoxGetCoins(TaskData data) {
        super(data);
    }

    TaskBoxGetCoins(TaskBoxGetCoins task, TaskData data) {
        super(task, data);
    }

    @Override
    protected int getGiftEvent() {
        // 342: box gift of coins
        return 342;
    }

    @Override
    protected String getLocalizationKey() {
        return "QUEST_BOX_GIFT_COINS";
    }

    /**
     * The copy is built from this task with its current data.
     */
    @Override
    public GameTask clone() {
        return new TaskBoxGetCoins(this, getData());
    }
}
