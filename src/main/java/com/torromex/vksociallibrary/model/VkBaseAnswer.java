/*
 * Immutable result carrying the number of coins earned, handed back to the caller.
 */
package com.torromex.vksociallibrary.model;

public class VkBaseAnswer {
    public final double countCoins;


    public VkBaseAnswer(
            double countCoins) {
        this.countCoins = countCoins;
    }
}
