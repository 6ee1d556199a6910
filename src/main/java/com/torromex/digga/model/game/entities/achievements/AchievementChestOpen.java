/*
 * Quest that counts opened chests. activate() first checks the saved count, then listens for event
 * 300 on GlobalEventBus, incrementing chestsOpened and checking again on each event. Reaching the
 * needed count calls gotAchievement(). The IQuest methods report chestsOpened as progress, report
 * activity by whether a subscription is held, and supply the localized text.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

public class AchievementChestOpen extends Achievement implements IQuest {

    @JsonProperty
    int chestsOpened;

    private Subscription subscription;

    @SuppressWarnings("unused")
    protected AchievementChestOpen() {
        //nothing
    }

    protected AchievementChestOpen(AchievementData data) {
        super(data);
    }

    /**
     * Copies the saved chest count alongside the level, which the base constructor handles.
     */
    protected AchievementChestOpen(AchievementChestOpen prototype, AchievementData data) {
        super(prototype, data);
        chestsOpened = prototype.chestsOpened;
    }

    @Override
    public void activate() {
        checkComplete();
        // 300: chest opened event
        subscription = GlobalEventBus.subscribeOnEvent(300, () -> {
            chestsOpened++;
            checkComplete();
        });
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
        return new AchievementChestOpen(this, getData());
    }

    @Override
    public double getProgress() {
        return chestsOpened;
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
        // The truncated target, with the plural form for that count, fills the localized
        // description template.
        int neededCount = (int)getNeededCount();
        String boosterString = String.format("%s %s", neededCount, LocalizationManager.format("PLURAL_CHEST", neededCount));
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_CHEST_OPEN_DESC"), boosterString);
    }

    private void checkComplete() {
        // The target is truncated before comparing, so a needed count of 7.5 completes at 7
        // chests.
        if (chestsOpened >= (int)getNeededCount()) {
            gotAchievement();
        }
    }

    @Override
    public boolean isShowProgress() {
        return true;
    }
}
