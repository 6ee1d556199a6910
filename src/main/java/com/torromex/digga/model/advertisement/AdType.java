/*
 * The two ad formats, used to tag analytics events and errors.
 */
package com.torromex.digga.model.advertisement;

public enum AdType {
    REWARDED,
    INTERSTITIAL
}
