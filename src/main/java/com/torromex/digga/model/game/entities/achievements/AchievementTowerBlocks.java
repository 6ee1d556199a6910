/*
 * Counts tower blocks gained between two global events as a quest. Activation subscribes to event
 * 502, which snapshots the tower's block count into startValue, and to event 503, which reads the
 * count again and compares the difference with getNeededCount(). Both handlers share startValue. A
 * 503 that falls short moves the baseline to the end count, so a further 503 without a 502 between
 * measures only blocks added since then.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.mtg.model.MTGPlatform;

import rx.Subscription;

public class AchievementTowerBlocks extends Achievement implements IQuest {

    /**
     * Block count at the last 502 event, or at the last 503 that fell short; it is 0 until one of
     * them fires.
     */
    private long startValue;
    private Subscription subscriptionGameStarted;
    private Subscription subscriptionGameFinished;

    private AchievementTowerBlocks() {
        super();
    }

    AchievementTowerBlocks(AchievementData data) {
        super(data);
    }

    AchievementTowerBlocks(AchievementTowerBlocks a) {
        super(a);
    }

    AchievementTowerBlocks(AchievementTowerBlocks a, AchievementData data) {
        super(a, data);
    }

    @Override
    public void activate() {
        subscriptionGameStarted = GlobalEventBus.subscribeOnEvent(502, () -> {
            startValue = MTGPlatform.getInstance().getTowerManager().getState()
                    .getTower().countBlocks();
        });

        subscriptionGameFinished = GlobalEventBus.subscribeOnEvent(503, () -> {
            long endValue = MTGPlatform.getInstance().getTowerManager().getState()
                    .getTower().countBlocks();
            // Example: 40 blocks at start and 55 at finish gives 15; with a needed count of 10 the
            // achievement is granted.
            long value = endValue - startValue;
            if (value >= getNeededCount()) {
                gotAchievement();
            } else {
                startValue = endValue;
            }
        });
    }

    @Override
    protected void deactivate() {
        if (subscriptionGameFinished != null && !subscriptionGameFinished.isUnsubscribed()) {
            subscriptionGameFinished.unsubscribe();
            subscriptionGameFinished = null;
        }
        if (subscriptionGameStarted != null && !subscriptionGameStarted.isUnsubscribed()) {
            subscriptionGameStarted.unsubscribe();
            subscriptionGameStarted = null;
        }
    }

    @Override
    public boolean isActive() {
        // Only the start subscription is checked; deactivate nulls each field only when it was
        // still live.
        return subscriptionGameStarted != null;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_TOWER_BLOCKS");
    }

    @Override
    public String getLocalizedDescription() {
        // Builds the count text as the number followed by its localized block word, then puts that
        // into the description template.
        String countStr = String.format("%s %s", (int) getNeededCount(),
                LocalizationManager.format("MTG_TOWER_COUNTED_BLOCKS", (int) getNeededCount()));
        return String.format(LocalizationManager.get("QUEST_TOWER_BLOCKS_DESC"), countStr);
    }

    @Override
    public boolean isShowProgress() {
        return false;
    }

    @Override
    public double getProgress() {
        return -1;
    }

    @Override
    public Achievement clone() {
        return new AchievementTowerBlocks(this);
    }
}
