/*
 * Rocket appearance settings from JSON: a regular appear time with a delta, a
 * first_appear_in_session value, an offline time and the km of first appearance. Every field is a
 * float that defaults to zero.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RocketCommonData {

    @JsonProperty("appear_time")
    private float appearTime;

    @JsonProperty("first_appear_in_session")
    private float firstAppearInSession;

    @JsonProperty("offline_time")
    private float offlineTime;

    @JsonProperty("appear_time_delta")
    private float appearTimeDelta;

    /**
     * A float here, while other km thresholds in this package use int or long.
     */
    @JsonProperty("appear_first_km")
    private float appearFirstKm;

    public float getAppearTime() {
        return appearTime;
    }

    public float getFirstAppearInSession() {
        return firstAppearInSession;
    }

    public float getOfflineTime() {
        return offlineTime;
    }

    public float getAppearTimeDelta() {
        return appearTimeDelta;
    }

    public float getAppearFirstKm() {
        return appearFirstKm;
    }

}
