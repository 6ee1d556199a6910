package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

/**
 * Quest counting one kind of event; each subclass subscribes to its event and names its
 * localization key (the description key adds "_DESC") and the plural word of what it counts.
 */
public abstract class TaskEventCount extends GameTask implements IQuest {

    @JsonProperty
    int value;

    private Subscription subscription;

    protected TaskEventCount() {
    }

    protected TaskEventCount(TaskData data) {
        super(data);
    }

    protected TaskEventCount(TaskEventCount task, TaskData data) {
        super(task, data);
        value = task.value;
    }

    /**
     * @return the subscription calling {@link #onEvent()} on each counted event
     */
    protected abstract Subscription subscribe();

    protected abstract String getLocalizationKey();

    protected abstract String getPluralKey();

    @Override
    public void activate() {
        if (subscription != null) return;
        subscription = subscribe();
        // A count restored from the save may already meet the target.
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
        String countString = String.format("%s %s", neededCount, LocalizationManager.format(getPluralKey(), neededCount));
        return String.format(Locale.ENGLISH, LocalizationManager.get(getLocalizationKey() + "_DESC"), countString);
    }

    protected void onEvent() {
        value++;
        checkComplete();
    }

    protected final void checkComplete() {
        if (getProgress() >= getNeededCount()) {
            taskCompleted();
        }
    }
}
