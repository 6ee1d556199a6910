package com.torromex.mtg.model.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer of /tower/save.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveResponse {
    @JsonProperty("saved")
    private boolean saved;
    @JsonProperty("place")
    private long place;

    public boolean isSaved() {
        return saved;
    }

    /**
     * @return the tower's place in the top after the save
     */
    public long getPlace() {
        return place;
    }
}
