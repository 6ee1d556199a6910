/*
 * Counts occurrences of global event 205 in the JSON-mapped value field, and completes the task
 * once the count reaches getNeededCount. activate subscribes and checks at once, so a restored
 * count that already meets the target completes without a further event. deactivate unsubscribes
 * unless the subscription is missing or already closed. The count is the reported progress, and
 * the bar is shown only when more than one occurrence is needed.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

public class TaskWatchStarsAds extends GameTask implements IQuest {

    @JsonProperty
    int value;

    private Subscription subscription;

    protected TaskWatchStarsAds() {
    }

    TaskWatchStarsAds(TaskData data) {
        super(data);
    }

    
    /**
     * Copies only what the GameTask constructor copies, so value starts at zero, unlike the
     * task-plus-data constructor that clone uses.
     */
    protected TaskWatchStarsAds(
            GameTask task
    ) {
        super(task);
    }

    
    TaskWatchStarsAds(
            TaskWatchStarsAds task,
            TaskData data
    ) {
        super(task, data);
        this.value = task.value;
    }

    @Override
    public void activate() {
        subscription = GlobalEventBus.<Void>subscribeOnEvent(205, this::onAdsWatched);
        checkComplete();
    }

    @Override
    protected void deactivate() {
        if (subscription == null || subscription.isUnsubscribed()) {
            return;
        }

        subscription.unsubscribe();
        subscription = null;
    }

    @Override
    public GameTask clone() {
        return new TaskWatchStarsAds(this, getData());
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
        return LocalizationManager.get("QUEST_WATCH_STARS_ADS");
    }

    @Override
    public String getLocalizedDescription() {
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_WATCH_STARS_ADS_DESC"),
                String.format("%s %s", (int)getNeededCount(), LocalizationManager.format("PLURAL_TIMES", (int)getNeededCount())));
    }

    private void onAdsWatched() {
        value += 1;

        checkComplete();
    }

    private void checkComplete() {
        // With a needed count of 3, the third event takes value from 2 to 3 and completes the
        // task.
        if (value >= getNeededCount()) {
            taskCompleted();
        }
    }
}
