package com.torromex.mtg.model.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer of /tower/entrance: when the player's next game paid with coins opens, in milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntranceResponse {
    @JsonProperty("next_entrance_date")
    private long nextEntranceDate;

    public long getNextEntranceDate() {
        return nextEntranceDate;
    }
}
