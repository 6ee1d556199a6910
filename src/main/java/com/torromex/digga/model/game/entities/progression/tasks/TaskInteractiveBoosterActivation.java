package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

/**
 * Quest counting activations of the interactive booster that flies over the mine.
 */
public class TaskInteractiveBoosterActivation extends GameTask implements IQuest {

    @JsonProperty
    int value;

    private Subscription subscription;

    @SuppressWarnings("unused")
    protected TaskInteractiveBoosterActivation() {
    }

    TaskInteractiveBoosterActivation(TaskData data) {
        super(data);
    }

    TaskInteractiveBoosterActivation(TaskInteractiveBoosterActivation task, TaskData data) {
        super(task, data);
        value = task.value;
    }

    @Override
    public void activate() {
        if (subscription != null) return;
        subscription = CoreManager.getInstance().getGameManager().getState()
                .getInteractiveBoosterActivationEvent()
                .subscribe(v -> onBoosterActivation());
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
        return new TaskInteractiveBoosterActivation(this, getData());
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
        return LocalizationManager.get("QUEST_INTER_BOOSTER_ACTIVATION");
    }

    @Override
    public String getLocalizedDescription() {
        int neededCount = (int) getNeededCount();
        String boosterString = String.format("%s %s", neededCount, LocalizationManager.format("PLURAL_BOOSTER", neededCount));
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_INTER_BOOSTER_ACTIVATION_DESC"), boosterString);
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
