/*
 * Holds the side ad box config read by Jackson, with unknown keys ignored, and picks the reward
 * whose id matches current_reward.
 */
package com.torromex.digga.model.sideAdBox;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** Class for storing config ad box data */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class SideAdBoxData {

    @JsonProperty("current_reward")
    private int currentRewardId;

    @JsonProperty("rewards")
    private SideAdBoxReward[] rewards;

    @JsonProperty("enabled")
    private boolean enabled;

    @JsonProperty("first_show_time")
    private long firstShowTime;

    @JsonProperty("show_time")
    private long showTime;

    public boolean isEnabled() {
        return enabled;
    }

    long getFirstShowTime() {
        // Config times are multiplied by 1000 before the manager adds them to
        // appTimer.getActualTime(); e.g. a show_time of 30 yields 30000.
        return firstShowTime * 1000;
    }

    long getShowTime() {
        return showTime * 1000;
    }

    SideAdBoxReward getCurrentReward() {
        if (rewards == null) {
            return null;
        }

        SideAdBoxReward result = null;

        // The first match wins; with no matching id, or no rewards array, the result is null and
        // the manager grants nothing.
        for(SideAdBoxReward reward: rewards) {

            if (reward.getId() == currentRewardId) {
                result = reward;
                break;
            }
        }
        return result;
    }

    int getCurrentRewardId() {
        return currentRewardId;
    }

    SideAdBoxReward[] getRewards() {
        return rewards.clone();
    }
}
