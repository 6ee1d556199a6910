package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

/**
 * Quest counting mine boxes taken.
 */
public class TaskBoxOpen extends GameTask implements IQuest {

    @JsonProperty
    int value;

    private Subscription subscription;

    @SuppressWarnings("unused")
    protected TaskBoxOpen() {
    }

    TaskBoxOpen(TaskData data) {
        super(data);
    }

    TaskBoxOpen(TaskBoxOpen task, TaskData data) {
        super(task, data);
        value = task.value;
    }

    @Override
    public void activate() {
        if (subscription != null) return;
        // 340: mine box accepted
        subscription = GlobalEventBus.subscribeOnEvent(340, this::onBoxAccepted);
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
        return new TaskBoxOpen(this, getData());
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
        return LocalizationManager.get("QUEST_BOX_OPEN");
    }

    @Override
    public String getLocalizedDescription() {
        int neededCount = (int) getNeededCount();
        String countString = String.format("%s %s", neededCount, LocalizationManager.format("PLURAL_BOX", neededCount));
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_BOX_OPEN_DESC"), countString);
    }

    private void onBoxAccepted() {
        value++;
        checkComplete();
    }

    private void checkComplete() {
        if (value >= getNeededCount()) {
            taskCompleted();
        }
    }
}
