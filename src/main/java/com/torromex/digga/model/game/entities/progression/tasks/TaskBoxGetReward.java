package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.base.GlobalEventBus;

import rx.Subscription;

/**
 * Quest counting mine boxes whose gift was of one kind; each subclass names the global event of
 * its gift kind and its localization key.
 */
public abstract class TaskBoxGetReward extends TaskEventCount {

    protected TaskBoxGetReward() {
    }

    protected TaskBoxGetReward(TaskData data) {
        super(data);
    }

    protected TaskBoxGetReward(TaskBoxGetReward task, TaskData data) {
        super(task, data);
    }

    /**
     * @return the global event sent when a box gives this kind of gift
     */
    protected abstract int getGiftEvent();

    @Override
    protected Subscription subscribe() {
        return GlobalEventBus.subscribeOnEvent(getGiftEvent(), this::onEvent);
    }

    @Override
    protected String getPluralKey() {
        return "PLURAL_BOX";
    }
}
