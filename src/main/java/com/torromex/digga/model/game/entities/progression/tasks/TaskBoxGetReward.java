package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

/**
 * Quest counting mine boxes whose gift was of one kind; each subclass names the global event of
 * its gift kind and its localization key.
 */
public abstract class TaskBoxGetReward extends GameTask implements IQuest {

    @JsonProperty
    int value;

    private Subscription subscription;

    protected TaskBoxGetReward() {
    }

    protected TaskBoxGetReward(TaskData data) {
        super(data);
    }

    protected TaskBoxGetReward(TaskBoxGetReward task, TaskData data) {
        super(task, data);
        value = task.value;
    }

    /**
     * @return the global event sent when a box gives this kind of gift
     */
    protected abstract int getGiftEvent();

    /**
     * @return localization key of the title; the description key adds "_DESC"
     */
    protected abstract String getLocalizationKey();

    @Override
    public void activate() {
        if (subscription != null) return;
        subscription = GlobalEventBus.subscribeOnEvent(getGiftEvent(), this::onGiftReceived);
        checkComplete();
    }

    @Override
    protected void deactivate() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    @Override
    public double getProgress() {
        return value;
    }

    @Override
    public double getMaxProgress() {
        return getNeededCount();
    }

    @Override
    public boolean isShowProgress() {
        return getNeededCount() > 1;
    }

    @Override
    public boolean isActive() {
        return subscription != null;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get(getLocalizationKey());
    }

    @Override
    public String getLocalizedDescription() {
        int neededCount = (int) getNeededCount();
        String countString = String.format("%s %s", neededCount, LocalizationManager.format("PLURAL_BOX", neededCount));
        return String.format(Locale.ENGLISH, LocalizationManager.get(getLocalizationKey() + "_DESC"), countString);
    }

    private void onGiftReceived() {
        value++;
        checkComplete();
    }

    private void checkComplete() {
        if (value >= getNeededCount()) {
            taskCompleted();
        }
    }
}
