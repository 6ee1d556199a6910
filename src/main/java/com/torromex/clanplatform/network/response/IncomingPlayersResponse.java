/*
 * Maps the JSON "incoming" object to ClanUser values keyed by long id. The field is named players,
 * unlike the key, and defaults to an empty immutable map.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.ClanUser;

import java.util.Collections;
import java.util.Map;

public class IncomingPlayersResponse {

    @JsonProperty("incoming")
    private Map<Long, ClanUser> players = Collections.emptyMap();

    public Map<Long, ClanUser> getPlayers() {
        return players;
    }
}
