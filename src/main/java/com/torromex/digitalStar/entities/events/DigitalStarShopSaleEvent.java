/*
 * Event of type ShopSaleEvent carrying a shop item id and a power value, matching the two getters
 * of ShopSaleOffer; power is stored as given.
 */
package com.torromex.digitalStar.entities.events;

import java.math.BigDecimal;

public final class DigitalStarShopSaleEvent extends DigitalStarEvent {

    private final int shopItemID;
    private final BigDecimal power;

    public DigitalStarShopSaleEvent(final int shopItemID, final BigDecimal power) {
        super(EventType.ShopSaleEvent);

        this.shopItemID = shopItemID;
        this.power = power;
    }

    public BigDecimal getPower() {
        return power;
    }

    public int getShopItemID() {
        return shopItemID;
    }
}
