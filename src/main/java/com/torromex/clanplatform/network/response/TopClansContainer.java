/*
 * Holds the ClansTopThree entries from the JSON "clans" array. The getter is named getTopClans and
 * returns an empty list when the key is absent.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.ClansTopThree;

import java.util.Collections;
import java.util.List;

public class TopClansContainer {
    @JsonProperty("clans")
    private List<ClansTopThree> clans = Collections.emptyList();

    public List<ClansTopThree> getTopClans() {
        return clans;
    }
}
