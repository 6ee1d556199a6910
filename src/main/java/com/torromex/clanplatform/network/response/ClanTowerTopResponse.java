/*
 * Reads the "clans" array into an ordered list of Clan rather than a map keyed by id. The list
 * defaults to empty when the key is absent.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.Clan;

import java.util.Collections;
import java.util.List;

public class ClanTowerTopResponse {

    @JsonProperty("clans")
    private List<Clan> clans = Collections.emptyList();

    public List<Clan> getClans() {
        return clans;
    }

}
