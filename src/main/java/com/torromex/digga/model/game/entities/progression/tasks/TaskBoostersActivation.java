package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

/**
 * Quest counting mine booster activations.
 */
public class TaskBoostersActivation extends GameTask implements IQuest {

    @JsonProperty
    int value;

    private Subscription subscription;

    @SuppressWarnings("unused")
    protected TaskBoostersActivation() {
    }

    TaskBoostersActivation(TaskData data) {
        super(data);
    }

    TaskBoostersActivation(TaskBoostersActivation task, TaskData data) {
        super(task, data);
        value = task.value;
    }

    @Override
    public void activate() {
        if (subscription != null) return;
        // 330: mine booster activated
        subscription = GlobalEventBus.subscribeOnEvent(330, this::onBoosterActivation);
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
        return new TaskBoostersActivation(this, getData());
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
        return LocalizationManager.get("QUEST_BOOSTER_ACTIVATION");
    }

    @Override
    public String getLocalizedDescription() {
        int neededCount = (int) getNeededCount();
        String countString = String.format("%s %s", neededCount, LocalizationManager.format("PLURAL_BOOSTER", neededCount));
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_BOOSTER_ACTIVATION_DESC"), countString);
    }

    private void onBoosterActivation() {
        value++;
        checkComplete();
    }

    private void checkComplete() {
        if (value >= getNeededCount()) {
            taskCompleted();
        }
    }
}
