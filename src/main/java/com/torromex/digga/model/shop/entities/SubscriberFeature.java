/*
 * Subscription features, each with a single-bit flag and a string key.
 */
package com.torromex.digga.model.shop.entities;

public enum SubscriberFeature {
    UNKNOWN(0, ""),
    NO_ADS(1 << 3, "NO_ADS"),
    DRILL_BOOST(1 << 1, "DRILL_BOOST"),
    PARTED_SELL(1 << 0, "MINERALS"),
    ANTI_MONSTER(1 << 2, "ANTI_MONSTER"),
    DAILY_BONUS(1 << 6, "DAILY_BONUS"),
    EXTRA_BOOSTERS(1 << 4, "EXTRA_BOOSTERS"),
    MINERALS_TAP_EXTRA(1 << 5, "EXTRA_MINERALS_TAP"),
    CLAN_BADGE(1 << 7, "CLAN_BADGE");

    int flag;
    public String key;

    SubscriberFeature(int flag,String key) {
        this.flag = flag;
        this.key = key;
    }

    /**
     * Returns the first declared feature whose flag covers every bit of bt: 8 gives NO_ADS and 0
     * gives UNKNOWN. A value with two bits set, such as 3, matches no single flag and also gives
     * UNKNOWN.
     */
    static SubscriberFeature fromByte(int bt) {
        for (SubscriberFeature feature : SubscriberFeature.values()) {
            if ((feature.flag & bt) == bt)
                return feature;
        }
        return UNKNOWN;
    }
}
