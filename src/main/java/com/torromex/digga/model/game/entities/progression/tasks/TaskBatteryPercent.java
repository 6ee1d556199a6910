/*
 * Completes once the digger's charge, taken as a percent of its capacity, reaches the needed
 * count. Activation subscribes to energy fill changes and checks at once. Each change reads the
 * charge again through getProgress and checks again. Deactivate drops the subscription, so
 * isActive turns false.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

/**
 * Quest to charge the digger's battery to the needed percent of its capacity.
 */
public class TaskBatteryPercent extends GameTask implements IQuest {

    private Subscription subscription;

    @SuppressWarnings("unused")
    private TaskBatteryPercent() {
    }

    TaskBatteryPercent(TaskData data) {
        super(data);
    }

    TaskBatteryPercent(TaskBatteryPercent task, TaskData data) {
        super(task, data);
    }

    @Override
    public void activate() {
        // A second activate keeps the one existing subscription instead of adding another.
        if (subscription != null) return;
        // The fill value passed in is not used; the check reads charge and capacity anew.
        subscription = getDigger().onEnergyFillChanged().subscribe(fill -> checkComplete());
        // The battery may already be charged enough.
        checkComplete();
    }

    @Override
    protected void deactivate() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Cleared so that a later activate subscribes again.
        subscription = null;
    }

    @Override
    public GameTask clone() {
        return new TaskBatteryPercent(this, getData());
    }

    /**
     * Current charge in percent of the capacity.
     */
    @Override
    public double getProgress() {
        Digger digger = getDigger();
        // A capacity of zero or less gives 0 rather than dividing by it.
        if (digger.getEnergyCapacity() <= 0) return 0;
        return digger.getCurrentEnergy() / digger.getEnergyCapacity() * 100.0;
    }

    @Override
    public double getMaxProgress() {
        return getNeededCount();
    }

    @Override
    public boolean isShowProgress() {
        return true;
    }

    @Override
    public boolean isActive() {
        return subscription != null;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_BATTERY_PERCENT");
    }

    @Override
    public String getLocalizedDescription() {
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_BATTERY_PERCENT_DESC"), (int) getNeededCount());
    }

    private void checkComplete() {
        // Both sides are in percent, since the needed count is the target percent.
        if (getProgress() >= getNeededCount()) {
            taskCompleted();
        }
    }

    private static Digger getDigger() {
        return CoreManager.getInstance().getGameManager().getState().getDigger();
    }
}
