/*
 * One ranked row of the tower top, filled by Jackson from the server's JSON. A field missing from
 * the row keeps its zero or null default, and extra fields are ignored.
 */
package com.torromex.mtg.model.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One row of the tower top.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopTowerData {
    @JsonProperty("player_id")
    private String playerId;
    @JsonProperty("place")
    private long place;
    @JsonProperty("level")
    private int level;
    /**
     * Held as a long, while Tower.countBlocks returns an int.
     */
    @JsonProperty("blocks")
    private long blocks;

    public String getPlayerId() {
        return playerId;
    }

    public long getPlace() {
        return place;
    }

    /**
     * @return the finished floors of the tower
     */
    public int getLevel() {
        return level;
    }

    public long getBlocks() {
        return blocks;
    }
}
