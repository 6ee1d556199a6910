package com.torromex.mtg.model.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.mtg.model.tower.Tower;

/**
 * Answer of /tower/get: the player's tower, empty for a player who has none yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TowerResponse {
    @JsonProperty("tower")
    private Tower tower;

    public Tower getTower() {
        if (tower == null) {
            tower = new Tower();
        }
        return tower;
    }
}
