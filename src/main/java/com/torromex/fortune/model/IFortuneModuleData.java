package com.torromex.fortune.model;

import java.math.BigInteger;

/**
 * Settings of the wheel, asked for each time they are needed.
 */
public interface IFortuneModuleData {
    /**
     * Seconds until the first free (advertisement) spin of a new player.
     */
    float getFirstSpinDelay();

    /**
     * Seconds between two free (advertisement) spins.
     */
    float getRespinPeriod();

    /**
     * Crystal price of a spin when no price list is set.
     */
    BigInteger getBaseSpinPrice();

    int getSpinPricesCount();

    /**
     * Crystal price of the spin made after index outcomes were taken since the wheel opened.
     */
    BigInteger getSpinPrice(int index);
}
