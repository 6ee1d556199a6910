package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

/**
 * Quest counting donations received from the clan.
 */
public class TaskClanDonationReceived extends GameTask implements IQuest {

    @JsonProperty
    int value;

    private Subscription subscription;

    @SuppressWarnings("unused")
    protected TaskClanDonationReceived() {
    }

    TaskClanDonationReceived(TaskData data) {
        super(data);
    }

    TaskClanDonationReceived(TaskClanDonationReceived task, TaskData data) {
        super(task, data);
        value = task.value;
    }

    @Override
    public void activate() {
        if (subscription != null) return;
        // 350: clan donation received
        subscription = GlobalEventBus.subscribeOnEvent(350, this::onDonationReceived);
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
        return new TaskClanDonationReceived(this, getData());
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
        return LocalizationManager.get("QUEST_CLAN_DONATION");
    }

    @Override
    public String getLocalizedDescription() {
        int neededCount = (int) getNeededCount();
        String countString = String.format("%s %s", neededCount, LocalizationManager.format("PLURAL_TIMES", neededCount));
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_CLAN_DONATION_DESC"), countString);
    }

    private void onDonationReceived() {
        value++;
        checkComplete();
    }

    private void checkComplete() {
        if (value >= getNeededCount()) {
            taskCompleted();
        }
    }
}
