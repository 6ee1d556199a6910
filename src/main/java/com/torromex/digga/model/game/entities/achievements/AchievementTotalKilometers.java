/*
 * Tracks a kilometer goal in the mine as a quest. activate either completes at once when the game
 * manager's current kilometer already reaches getNeededCount(), or subscribes to the mine's
 * level-changed event. Each new level is then checked against the goal until deactivate drops the
 * subscription. isActive reports only whether that subscription exists, so a quest completed
 * straight away on activation reads as inactive.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

/**
 * This type of achievement completes when you get totalKilometer kilometers in mine
 */
final class AchievementTotalKilometers extends Achievement implements IQuest {

    private Subscription subscription;

    private AchievementTotalKilometers() {
        super();
    }

    AchievementTotalKilometers(AchievementData data) {
        super(data);
    }

    AchievementTotalKilometers(AchievementTotalKilometers a) {
        super(a);
    }

    AchievementTotalKilometers(AchievementTotalKilometers a, AchievementData data) {
        super(a, data);
    }

    @Override
    public void activate() {
        // Completing here skips the subscription entirely; completeQuest is used on this path,
        // while the event path uses gotAchievement.
        if (CoreManager.getInstance().getGameManager().getCurrentKilometer() >= getNeededCount()) {
            completeQuest();
        } else {
            subscription = CoreManager.getInstance().getGameManager().getState().getMine().getLevelChangedEvent().subscribe(mineLevel -> onLevelChanged(mineLevel));
        }
    }

    @Override
    protected void deactivate() {
        // The field is cleared even when the subscription had already ended, which is what makes
        // isActive turn false.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        subscription = null;
    }

    private void onLevelChanged(Level mineLevel) {
        // Null levels from the event are ignored rather than treated as zero kilometers.
        if (mineLevel == null) {
            return;
        }

        if (mineLevel.getLevelData().getKilometers() >= getNeededCount()) {
            gotAchievement();
        }
    }

    @Override
    public double getProgress() {
        // Returns the raw current kilometer, not a fraction of the goal; isShowProgress keeps it
        // hidden.
        return CoreManager.getInstance().getGameManager().getCurrentKilometer();
    }

    @Override
    public boolean isActive() {
        return subscription != null;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_TOTAL_KILOMETERS");
    }

    @Override
    public String getLocalizedDescription() {
        // The needed count is truncated to int and formatted with an English locale, so a goal of
        // 3.0 shows as 3.
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_TOTAL_KILOMETERS_DESC"),
                (int) getNeededCount());
    }

    @Override
    public boolean isShowProgress() {
        return false;
    }

    @Override
    public TextureRegion getIconTextureRegion(TextureAtlas textureAtlas) {
        return textureAtlas.findRegion("achievement_total_kilometers");
    }

    @Override
    public Achievement clone() {
        return new AchievementTotalKilometers(this);
    }
}
