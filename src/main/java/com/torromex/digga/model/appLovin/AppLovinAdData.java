/*
 * Holds ad settings that Jackson reads, skipping unknown keys: an on/off switch, a rewarded-video
 * switch, two delays given in seconds, and a reward list with the id of the reward in effect.
 * AppLovinManager uses these values to schedule the interstitial and choose what to grant.
 */
package com.torromex.digga.model.appLovin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.advertisement.IAdData;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class AppLovinAdData implements IAdData {

    @JsonProperty("enabled")
    private boolean enabled;

    @JsonProperty("is_rewarded_videos_enabled")
    private boolean rewardedVideoEnabled;

    @JsonProperty("first_show_time")
    private long firstShowTime;

    @JsonProperty("current_reward")
    private int currentRewardId;

    @JsonProperty("rewards")
    private AppLovinAdReward[] rewards;

    @JsonProperty("show_time")
    private long showTime;

    public boolean isEnabled() {
        return enabled;
    }

    // Configured in seconds, returned in milliseconds
    long getFirstShowTime() {
        return firstShowTime * 1000L;
    }

    // Configured in seconds, returned in milliseconds
    long getShowTime() {
        return showTime * 1000L;
    }

    /**
     * Linear search that returns the first reward whose id equals currentRewardId. It returns null
     * when rewards is absent or no id matches, e.g. ids 1 and 2 with current id 3.
     */
    AppLovinAdReward getCurrentReward() {
        if(rewards != null)
            for (int i = 0; i < rewards.length; i++) {
                if(rewards[i].getId() == currentRewardId)
                    return rewards[i];
            }

        return null;
    }

    int getCurrentRewardId() {
        return currentRewardId;
    }

    /**
     * Hands back a copy of the array, so callers cannot reorder the stored list.
     */
    AppLovinAdReward[] getRewards() {
        return rewards.clone();
    }

    boolean isRewardedVideoEnabled() {
        return rewardedVideoEnabled;
    }

}
