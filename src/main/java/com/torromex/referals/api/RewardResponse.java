/*
 * Holds the reward reply that Jackson reads from the keys rewards_count and last_reward_id; a
 * missing key leaves its int at 0, and the getters only expose the values.
 */
package com.torromex.referals.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RewardResponse {
    @JsonProperty("rewards_count")
    private int rewardCount;

    @JsonProperty("last_reward_id")
    private int lastRewardId;

    @JsonIgnore
    public int getRewardCount() {
        return rewardCount;
    }

    @JsonIgnore
    public int getLastRewardId() {
        return lastRewardId;
    }
}
