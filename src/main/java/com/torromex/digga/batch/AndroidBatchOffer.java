/*
 * Wraps a Batch SDK offer behind the game's IBatchOffer interface, so model code never touches the
 * SDK type; with a null offer, both feature checks return false.
 */
package com.torromex.digga.batch;

import com.batch.android.Offer;
import com.torromex.digga.model.batch.IBatchOffer;

import java.util.Map;

class AndroidBatchOffer implements IBatchOffer {

    private Offer offer;

    AndroidBatchOffer(Offer offer) {
        this.offer = offer;
    }

    @Override
    public boolean hasFeatures() {
        return offer != null && offer.hasFeatures();
    }

    @Override
    public boolean containsFeature(String featureReference) {
        return offer != null && offer.containsFeature(featureReference);
    }

    @Override
    public String getRewardMessage() {
        // Read from the reward_message additional parameter; stays null when there is no offer, no
        // parameter map or no such entry.
        String rewardMessage = null;
        if (offer != null) {
            Map<String, String> params = offer.getOfferAdditionalParameters();
            if (params != null) {
                rewardMessage = params.get("reward_message");
            }
        }

        return rewardMessage;
    }

}
