/*
 * Grants a coin-total achievement. isAvailable compares the shop state's current coins with the
 * threshold, and enable subscribes to coin changes, activating once an update reaches it. dispose
 * runs the base cleanup and then releases that subscription.
 */
package com.torromex.digga.model.gameservices.achieves;

import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.core.CoreManager;

import rx.Subscription;

public class CoinsAchievement extends GameServiceAchievement {

    private Subscription coinsUpdateSubscription;

    private BBNumber coins;
    /**
     * Set by the first coin update. That first value is ignored even if it already meets the
     * threshold, so only later updates can activate.
     */
    private boolean firstEventSkipped = false;

    public CoinsAchievement(final String serviceId, final BBNumber coins) {
        super(serviceId);
        this.coins = coins;
    }

    public CoinsAchievement(final GameServicesAchievementData data) {
        this(data.getServiceId(), data.getCount());
    }

    @Override
    public boolean isAvailable() {
        // The check is inclusive: with a threshold of 1000, exactly 1000 coins counts.
        return CoreManager.getInstance().getShopManager().getState().getCoins().compareTo(coins) >= 0;
    }

    @Override
    public void enable() {
        coinsUpdateSubscription = CoreManager.getInstance().getShopManager().getState().getCoinsValueChangedEvent()
                .subscribe(this::onCoinsUpdate);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (coinsUpdateSubscription != null) {
            coinsUpdateSubscription.unsubscribe();
        }
    }

    private void onCoinsUpdate(final BBNumber updatedCoins) {
        if (!firstEventSkipped) {
            firstEventSkipped = true;
            return;
        }
        if (updatedCoins.compareTo(coins) >= 0) {
            activate();
        }
    }
}
