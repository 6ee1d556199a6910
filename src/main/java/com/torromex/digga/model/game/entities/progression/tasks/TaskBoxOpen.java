/*
 * Counts mine boxes taken, through the one event that subscribe registers, and uses the shared box
 * plural for the count.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.base.GlobalEventBus;

import rx.Subscription;

/**
 * Quest counting mine boxes taken.
 */
public class TaskBoxOpen extends TaskEventCount {

    /**
     * Builds a fresh task from its configuration data.
     */
    TaskBoxOpen(TaskData data) {
        super(data);
    }

    TaskBoxOpen(TaskBoxOpen task, TaskData data) {
        super(task, data);
    }

    @Override
    protected Subscription subscribe() {
        // 340: mine box accepted
        return GlobalEventBus.subscribeOnEvent(340, this::onEvent);
    }

    @Override
    protected String getLocalizationKey() {
        return "QUEST_BOX_OPEN";
    }

    @Override
    protected String getPluralKey() {
        return "PLURAL_BOX";
    }

    /**
     * Copies through the copy constructor, handing it the current data.
     */
    @Override
    public GameTask clone() {
        return new TaskBoxOpen(this, getData());
    }
}
