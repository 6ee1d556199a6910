/*
 * Event of type CurrencyEvent carrying coin and crystal amounts.
 */
package com.torromex.digitalStar.entities.events;

import java.math.BigInteger;

public final class DigitalStarCurrencyEvent extends DigitalStarEvent {
    private final BigInteger coins;
    private final BigInteger crystals;

    public DigitalStarCurrencyEvent(final BigInteger coins, final BigInteger crystals) {
        super(EventType.CurrencyEvent);

        // Null amounts become zero, so neither getter returns null; e.g. (null, 5) gives coins 0
        // and crystals 5.
        this.coins = coins == null ? BigInteger.ZERO : coins;
        this.crystals = crystals == null ? BigInteger.ZERO : crystals;
    }

    public BigInteger getCoins() {
        return coins;
    }

    public BigInteger getCrystals() {
        return crystals;
    }
}
