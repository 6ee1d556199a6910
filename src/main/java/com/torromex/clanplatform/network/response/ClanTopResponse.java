/*
 * Clan ranking payload: clans keyed by long id from "clans", plus the caller's own clan from
 * "user_clan". The map defaults to empty when its key is absent, while userClan stays null.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.Clan;

import java.util.Collections;
import java.util.Map;

public class ClanTopResponse {

    @JsonProperty("clans")
    private Map<Long, Clan> clans = Collections.emptyMap();
    @JsonProperty("user_clan")
    private Clan userClan;

    public Map<Long, Clan> getClans() {
        return clans;
    }

    public Clan getUserClan() {
        return userClan;
    }
}
