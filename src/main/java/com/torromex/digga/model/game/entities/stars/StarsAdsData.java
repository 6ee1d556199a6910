/*
 * Holds the configuration for the stars module's rewarded ad, filled by Jackson from the listed
 * keys. StarsAds reads it: the two time getters scale the stored value by 1000, so a configured 30
 * yields 30000, which is added to the app timer's current time.
 */
package com.torromex.digga.model.game.entities.stars;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;

public class StarsAdsData{

    @JsonProperty("enabled") private boolean enabled;
    @JsonProperty("show_time") private long showTime;
    @JsonProperty("crystals_reward") private BBNumber crystalReward;
    @JsonProperty("stars_reward") private int starsReward;
    @JsonProperty("first_show_time") private long firstShowTime;

    // MARK: - Getters

    public boolean isEnabled() {
        return enabled;
    }

    long getFirstShowTime() {
        return firstShowTime*1000;
    }

    long getShowTime() {
        return showTime*1000;
    }

    int getStarsReward() {
        return starsReward;
    }

    BBNumber getCrystalReward() {
        return crystalReward;
    }
}
