package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

/**
 * Quest counting opened chests.
 */
public class TaskChestOpen extends GameTask implements IQuest {

    @JsonProperty
    int chestsOpened;

    private Subscription subscription;

    @SuppressWarnings("unused")
    protected TaskChestOpen() {
    }

    TaskChestOpen(TaskData data) {
        super(data);
    }

    TaskChestOpen(TaskChestOpen task, TaskData data) {
        super(task, data);
        chestsOpened = task.chestsOpened;
    }

    @Override
    public void activate() {
        if (subscription != null) return;
        // 300: chest opened
        subscription = GlobalEventBus.subscribeOnEvent(300, this::onChestOpened);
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
        return new TaskChestOpen(this, getData());
    }

    @Override
    public double getProgress() {
        return chestsOpened;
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
        return LocalizationManager.get("QUEST_CHEST_OPEN");
    }

    @Override
    public String getLocalizedDescription() {
        int neededCount = (int) getNeededCount();
        String countString = String.format("%s %s", neededCount, LocalizationManager.format("PLURAL_CHEST", neededCount));
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_CHEST_OPEN_DESC"), countString);
    }

    private void onChestOpened() {
        chestsOpened++;
        checkComplete();
    }

    private void checkComplete() {
        if (chestsOpened >= getNeededCount()) {
            taskCompleted();
        }
    }
}
