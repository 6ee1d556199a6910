/*
 * JSON-backed parameters read from the bordello keys: a per-friend time bonus, plus min, max and
 * slope values.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BordelloBonusData {
    @JsonProperty("bordello_time_per_friend_bonus")
    private long timePerFriendBonus;
    @JsonProperty("bordello_min")
    private long bordelloMin;
    @JsonProperty("bordello_max")
    private long bordelloMax;
    @JsonProperty("bordello_slope")
    private long bordelloSlope;

    public BordelloBonusData() {
    }

    /**
     * Only this getter scales by 1000, so JSON 5 returns 5000; min, max and slope come back
     * unscaled.
     */
    public long getTimePerFriendBonus() {
        return timePerFriendBonus * 1000;
    }

    public long getBordelloMax() {
        return bordelloMax;
    }

    public long getBordelloMin() {
        return bordelloMin;
    }

    public long getBordelloSlope() {
        return bordelloSlope;
    }
}
