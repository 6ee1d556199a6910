/*
 * Holds the three leading clans, decoded from the JSON keys "0", "1" and "2", together with the
 * "date_reward" value; any place missing from the JSON stays null.
 */
package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ClansTopThree {

    @JsonProperty("0")
    private Clan firstPlace;
    @JsonProperty("1")
    private Clan secondPlace;
    @JsonProperty("2")
    private Clan thirdPlace;
    @JsonProperty("date_reward")
    private long dateReward;

    public Clan getFirstPlace() {
        return firstPlace;
    }

    public Clan getSecondPlace() {
        return secondPlace;
    }

    public Clan getThirdPlace() {
        return thirdPlace;
    }

    public long getDateReward() {
        return dateReward;
    }
}
