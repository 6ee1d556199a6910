package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The JSON name "place_reward" maps to place, so renaming the field does not change the wire name.
 */
public class SingleClanTopInfo {
    @JsonProperty("place_reward")
    private int place;
    @JsonProperty("date_reward")
    private long dateReward;

    //---------------------------------------------------------------
    // API
    //---------------------------------------------------------------

    /**
     * @return Date when you stopped rewarding for a clan top
     */
    public long getDateReward() {
        // Returned as the raw number the server sent; no unit conversion is done here.
        return dateReward;
    }

    /**
     * @return Place in the clan top
     */
    public int getPlace() {
        return place;
    }
}
