/*
 * Counts donations the player receives from the clan, one for each global event registered in
 * subscribe, and shows the count with the plural for times.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.base.GlobalEventBus;

import rx.Subscription;

/**
 * Quest counting donations received from the clan.
 */
public class TaskClanDonationReceived extends TaskEventCount {

    /**
     * Builds a fresh task from configuration data.
     */
    TaskClanDonationReceived(TaskData data) {
        super(data);
    }

    TaskClanDonationReceived(TaskClanDonationReceived task, TaskData data) {
        super(task, data);
    }

    @Override
    protected Subscription subscribe() {
        // 350: clan donation received
        return GlobalEventBus.subscribeOnEvent(350, this::onEvent);
    }

    @Override
    protected String getLocalizationKey() {
        return "QUEST_CLAN_DONATION";
    }

    @Override
    protected String getPluralKey() {
        return "PLURAL_TIMES";
    }

    /**
     * Builds the copy through the copy constructor with this task's current data.
     */
    @Override
    public GameTask clone() {
        return new TaskClanDonationReceived(this, getData());
    }
}
