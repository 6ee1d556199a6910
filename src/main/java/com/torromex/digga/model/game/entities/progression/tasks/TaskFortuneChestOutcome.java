package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.fortune.model.FortuneWheelOutcome;

import java.util.Locale;

import rx.Subscription;

/**
 * Quest counting fortune wheel outcomes that gave a chest (an outcome whose info names a
 * "chest_id").
 */
public class TaskFortuneChestOutcome extends GameTask implements IQuest {

    @JsonProperty
    int value;

    private Subscription subscription;

    @SuppressWarnings("unused")
    protected TaskFortuneChestOutcome() {
    }

    TaskFortuneChestOutcome(TaskData data) {
        super(data);
    }

    TaskFortuneChestOutcome(TaskFortuneChestOutcome task, TaskData data) {
        super(task, data);
        value = task.value;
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
        return new TaskFortuneChestOutcome(this, getData());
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
        return LocalizationManager.get("QUEST_FORTUNE_CHEST_OUTCOME");
    }

    @Override
    public String getLocalizedDescription() {
        int neededCount = (int) getNeededCount();
        String countString = String.format("%s %s", neededCount, LocalizationManager.format("PLURAL_CHEST", neededCount));
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_FORTUNE_CHEST_OUTCOME_DESC"), countString);
    }

    private void onOutcome() {
        FortuneWheelOutcome outcome = CoreManager.getInstance().getFortuneManager().getState().getCurrentOutcome();
        if (outcome == null || outcome.getInfo() == null || !outcome.getInfo().containsKey("chest_id")) {
            return;
        }
        value++;
        checkComplete();
    }

    private void checkComplete() {
        if (value >= getNeededCount()) {
            taskCompleted();
        }
    }
}
