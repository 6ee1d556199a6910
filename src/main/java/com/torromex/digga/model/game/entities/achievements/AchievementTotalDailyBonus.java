/*
 * Implements a quest to claim daily bonuses, counted from activation. activate() records the
 * shop's taken-bonus counter as startValue when it is unset. It then subscribes to the
 * daily-bonus-taken event and checks the difference from startValue against the needed count. Each
 * check is posted to the libGDX application thread rather than run on the emitting thread.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Subscription;

public class AchievementTotalDailyBonus extends Achievement implements IQuest {
    /**
     * Serialized baseline; zero is treated as unset, so activate() records the counter.
     */
    @JsonProperty
    int startValue;

    private Subscription subscription;

    private AchievementTotalDailyBonus() {}
    AchievementTotalDailyBonus(AchievementData data) {
        super(data);
    }
    AchievementTotalDailyBonus(AchievementTotalDailyBonus model) {
        super(model);
    }
    AchievementTotalDailyBonus(AchievementTotalDailyBonus model, AchievementData data) {
        super(model, data);
        // clone() uses this constructor because it carries the baseline; the single-argument one
        // does not.
        startValue = model.startValue;
    }

    @Override
    public void activate() {
        if (startValue == 0)
            startValue = CoreManager.getInstance().getShopManager().getState().getDailyBonusesTakenCount();

        // postRunnable defers the check to the next frame on the render thread, so the counter is
        // read after the event has been handled.
        subscription = CoreManager.getInstance().getShopManager().getDailyBonusTakenEvent().subscribe((e) -> Gdx.app.postRunnable(() -> {
            // Example: startValue 3, counter 5 and a needed count of 2 complete the quest.
            if (CoreManager.getInstance().getShopManager().getState().getDailyBonusesTakenCount() - startValue >= getNeededCount()) {
                gotAchievement();
            }
        }));
    }

    @Override
    public double getProgress() {
        return CoreManager.getInstance().getShopManager().getState().getDailyBonusesTakenCount() - startValue;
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
        return LocalizationManager.get("QUEST_DAILY_BONUS");
    }

    @Override
    public String getLocalizedDescription() {
        return LocalizationManager.get("QUEST_DAILY_BONUS_DESC");
    }

    @Override
    protected void deactivate() {
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public Achievement clone() {
        return new AchievementTotalDailyBonus(this, getData());
    }
}
