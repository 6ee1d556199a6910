/*
 * Adapts an Offer to the shop's OfferReward interface by passing through its image data and name;
 * with a null offer both getters return null.
 */
package com.torromex.digitalStar.entities;

import com.torromex.digga.model.shop.OfferImageData;
import com.torromex.digga.model.shop.OfferReward;
import com.torromex.digitalStar.entities.offers.Offer;

public class DigitalStarOfferReward implements OfferReward {
    private Offer offer;

    public DigitalStarOfferReward(Offer offer) {
        this.offer = offer;
    }

    @Override
    public OfferImageData getImageData() {
        return offer != null ? offer.getImageData() : null;
    }

    @Override
    public String getName() {
        return offer != null ? offer.getName() : null;
    }
}
