/*
 * Lists ad platforms, each with a label in the field name, which differs from name(): UNITY.name
 * is "Unity", UNITY.name() is "UNITY".
 */
package com.torromex.digga.model.advertisement;

public enum AdvertisementPlatform {
    UNITY("Unity"),
    APPLOVIN("AppLovin"),
    FACEBOOK("Facebook"),
    POLLFISH("PollFish"),
    ADMOB("AdMob"),
    MAX_MEDIATION("MaxMediation");

    public final String name;

    AdvertisementPlatform(String name) {
        this.name = name;
    }
}
