/*
 * Shared settings for mine boosters read by Jackson: a base appear time, a delta, a visual speed
 * multiplier and the level at which boosters are enabled.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MineBoostersCommonData {

    @JsonProperty("appear_time")
    private float appearTime;

    @JsonProperty("appear_time_delta")
    private float appearTimeDelta;

    @JsonProperty("visual_speed_multiplier")
    private float visualSpeedMultiplier;

    /**
     * Held as a long, unlike the float timing fields, and zero when the key is absent.
     */
    @JsonProperty("enable_level")
    private long enableLevel;

    public float getAppearTime() {
        return appearTime;
    }

    public float getAppearTimeDelta() {
        return appearTimeDelta;
    }

    public float getVisualSpeedMultiplier() {
        return visualSpeedMultiplier;
    }

    public long getEnableLevel() {
        return enableLevel;
    }

}
