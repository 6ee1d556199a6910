/*
 * Jackson-filled pair of floats, appear_time and appear_time_delta, for mine boxes. Both read as
 * zero if their keys are missing.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MineBoxesCommonData {

    @JsonProperty("appear_time")
    private float appearTime;

    @JsonProperty("appear_time_delta")
    private float appearTimeDelta;

    public float getAppearTime() {
        return appearTime;
    }

    public float getAppearTimeDelta() {
        return appearTimeDelta;
    }
}
