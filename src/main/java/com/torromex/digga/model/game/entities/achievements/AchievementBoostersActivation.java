/*
 * Quest that counts booster activations. Once activated, it listens for event 330 on
 * GlobalEventBus, adds one to the saved value per event, and reports completion through
 * gotAchievement() when value reaches the needed count. The IQuest methods expose that value as
 * progress, report activity by whether a subscription is held, and build the localized title and
 * description.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

public class AchievementBoostersActivation extends Achievement implements IQuest {

    @JsonProperty
    int value;

    private Subscription subscription;

    @SuppressWarnings("unused")
    protected AchievementBoostersActivation() {
        //nothing
    }

    protected AchievementBoostersActivation(AchievementData data) {
        super(data);
    }

    protected AchievementBoostersActivation(Achievement prototype) {
        super(prototype);
    }

    /**
     * Carries the saved counter over as well as the level; the base constructor does not copy it.
     */
    protected AchievementBoostersActivation(AchievementBoostersActivation prototype, AchievementData data) {
        super(prototype, data);
        value = prototype.value;
    }

    @Override
    public void activate() {
        // 330: booster activated event
        subscription = GlobalEventBus.subscribeOnEvent(
                330,
                this::onBoosterActivation
        );

        // Checking after subscribing lets a deactivate() reached from gotAchievement() find and
        // cancel the new subscription.
        checkComplete();
    }

    @Override
    protected void deactivate() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public Achievement clone() {
        return new AchievementBoostersActivation(this, getData());
    }

    @Override
    public double getProgress() {
        return value;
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
        // The target is truncated to int for display and for picking the plural form, e.g. 7.5
        // shows as 7 boosters.
        int neededCount = (int)getNeededCount();
        String boosterString = String.format("%s %s", neededCount, LocalizationManager.format("PLURAL_BOOSTER", neededCount));
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_BOOSTER_ACTIVATION_DESC"), boosterString);
    }

    private void onBoosterActivation() {
        value++;
        checkComplete();
    }

    private void checkComplete() {
        // Compares against the untruncated target, so a needed count of 7.5 takes 8 activations.
        if (value >= getNeededCount()) {
            gotAchievement();
        }
    }

    @Override
    public boolean isShowProgress() {
        return true;
    }
}
