/*
 * Implements a permanent achievement for reaching a coin balance. activate() subscribes to the
 * shop's coin-value-changed event, and each new value is compared with the needed count. Nothing
 * is checked at activation, so a balance already reached counts only at the next change.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.core.CoreManager;

import rx.Subscription;

final class AchievementTotalCoins extends Achievement {
    private Subscription subscription;

    private AchievementTotalCoins() {}
    AchievementTotalCoins(AchievementData data) {
        super(data);
    }
    AchievementTotalCoins(AchievementTotalCoins model) {
        super(model);
    }
    AchievementTotalCoins(AchievementTotalCoins model, AchievementData data) {
        super(model, data);
    }

    @Override
    public void activate() {
        subscription = CoreManager.getInstance().getShopManager().getState().getCoinsValueChangedEvent().subscribe(this::onCoinsUpdated);
    }

    @Override
    protected void deactivate() {
        if(subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();

        subscription = null;
    }

    private void onCoinsUpdated(BBNumber coins) {

        // A null value is skipped rather than treated as zero.
        if(coins == null)
            return;

        // Compares the current balance as a double, not coins earned since activation.
        if(coins.toDouble() < getNeededCount())
            return;

        gotAchievement();
    }

    @Override
    public TextureRegion getIconTextureRegion(TextureAtlas atlas) {
        return atlas.findRegion("achievement_total_coins");
    }

    @Override
    public Achievement clone() {
        return new AchievementTotalCoins(this);
    }
}
