/*
 * Immutable event tagged ShopSaleEvent that pairs a shop item id with a power amount. Unlike in
 * CurrencyEvent, power is kept as passed, without a zero default.
 */
package com.torromex.digitalStar.entities.events;

import java.math.BigInteger;

public final class ShopSaleEvent extends DigitalStarEvent {

    private final int shopItemId;
    public int getShopItemId() {
        return shopItemId;
    }

    private final BigInteger power;

    public BigInteger getPower() {
        return power;
    }

    public ShopSaleEvent(int shopItemId, BigInteger power) {
        super(EventType.ShopSaleEvent);
        this.shopItemId = shopItemId;
        this.power = power;
    }

}
