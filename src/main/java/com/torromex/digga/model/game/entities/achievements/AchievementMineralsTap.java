/*
 * Implements a quest to tap a number of minerals, counted from activation. activate() subscribes
 * to the game's mineral-tap event and records the current tap counter as startValue. It then
 * checks at once, so a goal that is already met completes without a further tap. Each tap re-reads
 * the state counter and compares the difference with the needed count. The quest counts as active
 * exactly while the subscription reference is held.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

/**
 * Quest on tapping concrete count of minerals on main screen
 * Needed count amount of tapped minerals
 */
public class AchievementMineralsTap extends Achievement implements IQuest {
    @JsonProperty
    long startValue;

    private Subscription subscription;

    AchievementMineralsTap() {}
    AchievementMineralsTap(AchievementData data) {
        super(data);
    }
    AchievementMineralsTap(AchievementMineralsTap model) {
        super(model);
        this.startValue = model.startValue;
    }
    AchievementMineralsTap(AchievementMineralsTap model, AchievementData data) {
        super(model, data);
        this.startValue = model.startValue;
    }

    @Override
    public void activate() {
        // Subscribes before the immediate check below, so taps that happen after activation are
        // also counted.
        subscription = CoreManager.getInstance().getGameManager().getMineralTapEvent().subscribe(this::onMineralTap);
        if(startValue == 0)
            startValue = CoreManager.getInstance().getGameManager().getState().getMineralsTapped();

        // Covers a goal that is already met, e.g. a needed count of 0.
        if(getProgress() >= getNeededCount())
            gotAchievement();
    }

    @Override
    public double getProgress() {
        return CoreManager.getInstance().getGameManager().getState().getMineralsTapped() - startValue;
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
        return LocalizationManager.get("QUEST_MINERAL_TAP");
    }

    @Override
    public String getLocalizedDescription() {
        long mineralTapCount = (long) getNeededCount();
        // Example: a needed count of 50 gives "50 " followed by the localized plural word for 50.
        String mineralValue = String.format("%s %s", mineralTapCount, LocalizationManager.format("PLURAL_MINERALS", mineralTapCount));

        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_MINERAL_TAP_DESC"), mineralValue);
    }

    @Override
    protected void deactivate() {
        // The reference is cleared only inside this branch, so isActive() stays true if the
        // subscription had already ended by itself.
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public Achievement clone() {
        // Copies startValue but not the subscription, so a clone is inactive until activate().
        return new AchievementMineralsTap(this);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// PRIVATES
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void onMineralTap(MineralsPack minerals) {
        // The tapped pack is ignored; the cumulative counter in the game state is the source of
        // truth.
        if(CoreManager.getInstance().getGameManager().getState().getMineralsTapped() - startValue >= getNeededCount())
            gotAchievement();
    }
}
