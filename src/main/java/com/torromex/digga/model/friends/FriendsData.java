package com.torromex.digga.model.friends;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;

import java.util.Map;

/**
 * Friend reward settings read from configuration; times are stored in seconds.
 */
public class FriendsData {
    @JsonProperty("first_reward")
    private long firstReward;
    @JsonProperty("reward_period")
    private long rewardPeriod;
    @JsonProperty("top_multipliers")
    private Map<String, BBNumber> topMultipliers;

    /** read only base data, converted from seconds to milliseconds */
    long firstReward() {
        // For example, 3600 seconds becomes 3600000 milliseconds.
        return firstReward * 1000;
    }
    /** read only base data, converted from seconds to milliseconds */
    long rewardPeriod() {
        return rewardPeriod * 1000;
    }
    /** read only base data */
    Map<String, BBNumber> topMultipliers() {
        // The map is returned as-is, so callers must not modify it.
        return topMultipliers;
    }
}
