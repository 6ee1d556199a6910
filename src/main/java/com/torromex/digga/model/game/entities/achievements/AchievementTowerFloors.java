/*
 * Tracks floors gained in the tower since a recorded baseline as a quest. activate stores the
 * tower level in startValue when it is still 0, checks once, then re-checks on every event 501;
 * tick also checks while subscribed. If the tower platform is not ready, activate marks the quest
 * active but leaves no subscription, and each later tick calls activate again until the baseline
 * is read. startValue is a Jackson property and both copy constructors copy it, so the baseline
 * survives saving and cloning.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.tower.Tower;
import com.torromex.mtg.model.tower.TowerManager;

import java.util.Locale;

import rx.Subscription;

public class AchievementTowerFloors extends Achievement implements IQuest {

    /**
     * Zero means no baseline yet; a nonzero value keeps the stored baseline instead of reading the
     * tower again.
     */
    @JsonProperty
    int startValue;
    private Subscription subscription;
    /**
     * Set by activate and cleared by deactivate; it asks tick to retry activation, separate from
     * isActive, which tracks the subscription.
     */
    private boolean active;

    private AchievementTowerFloors() {
        super();
    }

    AchievementTowerFloors(AchievementData data) {
        super(data);
    }

    AchievementTowerFloors(AchievementTowerFloors a) {
        super(a);
        startValue = a.startValue;
    }

    AchievementTowerFloors(AchievementTowerFloors a, AchievementData data) {
        super(a, data);
        startValue = a.startValue;
    }

    @Override
    public void tick() {
        super.tick();

        if (isActive()) {
            checkComplete();
        }

        if (active && !isActive()) {
            activate();
        }
    }

    @Override
    public void activate() {
        boolean skipActivate = true;
        active = true;

        if (startValue != 0) {
            skipActivate = false;
        }

        if (startValue == 0) {
            MTGPlatform platform = MTGPlatform.getInstance();
            if (platform != null) {
                TowerManager towerManager = platform.getTowerManager();

                if (towerManager != null) {
                    Tower tower = towerManager.getState().getTower();

                    if (tower != null) {
                        startValue = tower.getLevel();

                        skipActivate = false;
                    }
                }
            }
        }
        if (skipActivate) {
            return;
        }

        checkComplete();

        subscription = GlobalEventBus.subscribeOnEvent(501, () -> {
            checkComplete();
        });
    }

    @Override
    public double getProgress() {
        // Progress is tower score minus the baseline, e.g. a score of 17 with startValue 12 gives
        // 5.
        double value = MTGPlatform.getInstance().getTowerScore();
        value -= startValue;

        return value;
    }

    @Override
    public boolean isActive() {
        return subscription != null;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_TOWER_FLOORS");
    }

    @Override
    public String getLocalizedDescription() {
        int neededCount = (int) getNeededCount();
        String countStr = String.format("%s %s", neededCount,
                LocalizationManager.format("MTG_TOWER_INFO_COUNTED_FLOORS", neededCount));
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_TOWER_FLOORS_DESC"), countStr);
    }

    @Override
    protected void deactivate() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        active = false;
    }

    @Override
    public Achievement clone() {
        return new AchievementTowerFloors(this);
    }

    private void checkComplete() {
        MTGPlatform platform = MTGPlatform.getInstance();
        if (!active || platform == null) {
            return;
        }

        double value = platform.getTowerScore();
        value -= startValue;
        // Reaching the goal exactly counts: with a needed count of 5, a progress of 5 grants the
        // achievement. active must be true, so checks after deactivate do nothing.
        if (value >= getNeededCount()) {
            this.gotAchievement();
        }
    }

    @Override
    public boolean isShowProgress() {
        return true;
    }
}
