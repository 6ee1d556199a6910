package com.torromex.mtg.model.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * Answer of /tower/top: the best towers, and the asking player's own place.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TowerTopResponse {
    @JsonProperty("top")
    private List<TopTowerData> top = Collections.emptyList();
    @JsonProperty("place")
    private long place;

    public List<TopTowerData> getTop() {
        return top;
    }

    public long getPlace() {
        return place;
    }
}
