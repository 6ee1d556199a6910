/*
 * Currency a source emits; BOTH animates coins and crystals together.
 */
package com.torromex.digga.controller.currencyAppearance;

public enum CurrencyType {
    CRYSTAL,
    COINS,
    BOTH
}
