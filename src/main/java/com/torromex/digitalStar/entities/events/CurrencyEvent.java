/*
 * Immutable event tagged CurrencyEvent that carries coin and crystal amounts as BigInteger.
 */
package com.torromex.digitalStar.entities.events;

import java.math.BigInteger;

public final class CurrencyEvent extends DigitalStarEvent {

    private final BigInteger coins;

    public BigInteger getCoins() {
        return coins;
    }

    private final BigInteger crystals;

    public BigInteger getCrystals() {
        return crystals;
    }

    public CurrencyEvent(BigInteger coins, BigInteger crystals) {
        super(EventType.CurrencyEvent);
        // Null amounts become zero, so neither getter ever returns null.
        this.coins = coins != null ? coins : BigInteger.ZERO;
        this.crystals = crystals != null ? crystals : BigInteger.ZERO;
    }

}
