/*
 * An offer reward exposes a display name and its image data.
 */
package com.torromex.digga.model.shop;

public interface OfferReward
{
    OfferImageData getImageData();
    String getName();
}
