package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

/**
 * Quest counting fortune wheel outcomes taken.
 */
public class TaskFortuneOutcome extends GameTask implements IQuest {

    @JsonProperty
    int gotOutcomeTimes;

    private Subscription subscription;

    @SuppressWarnings("unused")
    protected TaskFortuneOutcome() {
    }

    TaskFortuneOutcome(TaskData data) {
        super(data);
    }

    TaskFortuneOutcome(TaskFortuneOutcome task, TaskData data) {
        super(task, data);
        gotOutcomeTimes = task.gotOutcomeTimes;
    }

    @Override
    public void activate() {
        if (subscription != null) return;
        // 310: fortune wheel outcome taken
        subscription = GlobalEventBus.subscribeOnEvent(310, this::onOutcome);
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
    public GameTask clone() {
        return new TaskFortuneOutcome(this, getData());
    }

    @Override
    public double getProgress() {
        return gotOutcomeTimes;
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
        return LocalizationManager.get("QUEST_FORTUNE_OUTCOME");
    }

    @Override
    public String getLocalizedDescription() {
        int neededCount = (int) getNeededCount();
        String countString = String.format("%s %s", neededCount, LocalizationManager.format("PLURAL_TIMES", neededCount));
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_FORTUNE_OUTCOME_DESC"), countString);
    }

    private void onOutcome() {
        gotOutcomeTimes++;
        checkComplete();
    }

    private void checkComplete() {
        if (gotOutcomeTimes >= getNeededCount()) {
            taskCompleted();
        }
    }
}
