/*
 * Holds the Clan list read from the JSON "clans" array; an absent key leaves an empty immutable
 * list.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.Clan;

import java.util.Collections;
import java.util.List;

public class SearchClanResponse {
    @JsonProperty("clans")
    List<Clan> clans = Collections.emptyList();

    public List<Clan> getClans() {
        return clans;
    }
}
