/*
 * Implements a quest that counts arrivals of event 310 on GlobalEventBus and completes when the
 * count reaches the needed count. activate checks the stored count first, so a restored count
 * already at the target completes at once, and then subscribes. deactivate drops the subscription.
 * gotOutcomeTimes is the only progress state; the cloning constructor copies it and the
 * deserializer restores it.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

public class AchievementFortuneOutcome extends Achievement implements IQuest {
    private Subscription subscription;

    @JsonProperty int gotOutcomeTimes;

    protected AchievementFortuneOutcome() {
        super();
    }

    protected AchievementFortuneOutcome(AchievementData data) {
        super(data);
    }

    protected AchievementFortuneOutcome(Achievement origin) {
        super(origin);
    }

    protected AchievementFortuneOutcome(AchievementFortuneOutcome achievement, AchievementData data) {
        super(achievement, data);
        gotOutcomeTimes = achievement.gotOutcomeTimes;
    }

    @Override
    public void activate() {
        if (gotOutcomeTimes >= getNeededCount()) {
            gotAchievement();
        }

        // Each event increments the count and checks it again; the subscription stays open after
        // completion until deactivate runs.
        this.subscription = GlobalEventBus.subscribeOnEvent(310, () -> {
            gotOutcomeTimes++;

            if (gotOutcomeTimes >= getNeededCount()) {
                gotAchievement();
            }
        });
    }

    @Override
    protected void deactivate() {
        // Setting the field to null is what makes isActive report false afterwards.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public Achievement clone() {
        return new AchievementFortuneOutcome(this, data);
    }

    @Override
    public double getProgress() {
        // Reports the raw count, not a fraction of the needed count.
        return gotOutcomeTimes;
    }

    @Override
    public boolean isActive() {
        return subscription != null;
    }

    @Override
    public boolean isShowProgress() {
        return false;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_FORTUNE_OUTCOME");
    }

    @Override
    public String getLocalizedDescription() {
        // The cast drops the fraction, so a needed count of 3.0 is shown as "3" followed by the
        // localized plural word.
        int neededCount = (int)getNeededCount();

        String timesString = String.format("%s %s", neededCount, LocalizationManager.format("PLURAL_TIMES", neededCount));

        // The English locale fixes number formatting, whatever the localized template text is.
        return String.format(Locale.ENGLISH,
                LocalizationManager.get("QUEST_FORTUNE_OUTCOME_DESC"),
                timesString);
    }
}
