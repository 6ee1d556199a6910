/*
 * Completes once the player has taken getNeededCount daily bonuses since a baseline count held in
 * startValue. activate records the baseline, subscribes to the shop manager's daily-bonus-taken
 * event, and re-checks the shop state's total on each emission. getProgress reports the same
 * difference that the completion check uses, and the progress bar is always shown.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Subscription;

public class TaskTotalDailyBonus extends GameTask implements IQuest {
    /**
     * Bonus count when the task started, mapped by Jackson. Zero means no baseline has been taken
     * yet, so activate takes one from the current total.
     */
    @JsonProperty
    int startValue;

    private Subscription subscription;

    private TaskTotalDailyBonus() {
    }

    
    TaskTotalDailyBonus(
            TaskData data
    ) {
        super(data);
    }

    
    TaskTotalDailyBonus(
            TaskTotalDailyBonus task
    ) {
        super(task);
    }

    
    TaskTotalDailyBonus(
            TaskTotalDailyBonus task,
            TaskData data
    ) {
        super(task, data);
        startValue = task.startValue;
    }

    @Override
    public void activate() {
        if (startValue == 0) {
            startValue = CoreManager.getInstance().getShopManager().getState().getDailyBonusesTakenCount();
        }

        subscription = CoreManager.getInstance().getShopManager().getDailyBonusTakenEvent()
                .subscribe(v -> Gdx.app.postRunnable(() -> {
                    if (CoreManager.getInstance().getShopManager().getState().getDailyBonusesTakenCount() - startValue >= getNeededCount()) {
                        taskCompleted();
                    }
                }));
    }

    @Override
    public double getProgress() {
        return CoreManager.getInstance().getShopManager().getState().getDailyBonusesTakenCount() - startValue;
    }

    @Override
    public double getMaxProgress() {
        return getNeededCount();
    }

    @Override
    public boolean isActive() {
        return subscription != null;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_DAILY_BONUS");
    }

    @Override
    public String getLocalizedDescription() {
        return LocalizationManager.get("QUEST_DAILY_BONUS_DESC");
    }

    @Override
    protected void deactivate() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public GameTask clone() {
        return new TaskTotalDailyBonus(this, getData());
    }

    @Override
    public boolean isShowProgress() {
        return true;
    }
}
