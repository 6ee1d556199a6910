/*
 * Registers the game's reaction to redeemed Batch offers once core setup has finished. An offer
 * carrying the NO_ADS feature on the first run turns ads off and shows a reward alert with the
 * offer's message; any other offer is ignored.
 */
package com.torromex.digga.model.batch;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.PostInitiable;

public class BatchManager implements PostInitiable {

    private static final String FEATURE_NO_ADS = "NO_ADS";

    private IBatchPlatformConnector connector;

    private IBatchEventListener eventListener = offer -> {
        if (offer.containsFeature(FEATURE_NO_ADS) && CoreManager.getInstance().isFirstRun()) {
            CoreManager.getInstance().getAdvertisementManager().activateNoAds();
            CoreManager.getInstance().getAlertManager().showNoAdsRewardAlert(offer.getRewardMessage());
        }
    };

    public BatchManager(IBatchPlatformConnector connector) {
        this.connector = connector;
    }

    @Override
    public void postInitialize() {
        connector.setBatchEventListener(eventListener);
    }

}
