/*
 * Ad unit ids for interstitial and rewarded ads, loaded by Jackson with one id per platform. The
 * IAdData getters pick the id for the running platform each time they are called.
 */
package com.torromex.digga.model.core.configuration;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.advertisement.IAdData;

public class MaxMediationAdData implements IAdData {

    @JsonProperty("interstitial_unit_id_and")
    private String interstitialUnitIdAnd;

    @JsonProperty("interstitial_unit_id_ios")
    private String interstitialUnitIdIos;

    @JsonProperty("rewarded_unit_id_and")
    private String rewardedUnitIdAnd;

    @JsonProperty("rewarded_unit_id_ios")
    private String rewardedUnitIdIos;

    /**
     * Gdx.app must be initialized before this call. iOS gets the _ios id, and every other
     * application type, including desktop, gets the Android id.
     */
    public String getRewardedUnitId() {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            return rewardedUnitIdIos;
        } else {
            return rewardedUnitIdAnd;
        }
    }

    /**
     * Uses the same platform choice as getRewardedUnitId, applied to the interstitial ids.
     */
    public String getInterstitialUnitId() {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            return interstitialUnitIdIos;
        } else {
            return interstitialUnitIdAnd;
        }
    }

}
