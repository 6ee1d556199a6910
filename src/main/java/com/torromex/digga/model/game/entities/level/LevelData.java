/*
 * Holds one level's configuration as bound by Jackson from the named JSON keys, with unknown keys
 * ignored. It carries the identifier, location, girder flag, time limit, total work, and the
 * per-mineral and per-chest rates that MetaLevel sums over earlier levels.
 */
package com.torromex.digga.model.game.entities.level;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;

import java.util.Collections;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LevelData {

    @JsonProperty("id")
    private int identifier;

    @JsonProperty("location")
    private int location;

    @JsonProperty("is_girder")
    private boolean girder;

    @JsonProperty("time_limit")
    private double timeLimit;

    @JsonProperty("work")
    private double work;

    @JsonProperty("minerals")
    private Map<Integer, BBNumber> mineralIdToMiningSpeed;

    @JsonProperty("chests")
    private Map<Integer, Float> chestIdToChestsPerSecond;

    public int getIdentifier() {
        return identifier;
    }

    public double getWork() {
        return work;
    }

    public boolean isGirder() { return girder; }

    public int getLocation() {
        return location;
    }

    public double getTimeLimit() { return timeLimit; }

    /**
     * Returns a read-only view, or null when the key was absent from the JSON.
     */
    Map<Integer, BBNumber> getMineralIdToMiningSpeed() {
        return mineralIdToMiningSpeed == null ? null : Collections.unmodifiableMap(mineralIdToMiningSpeed);
    }

    Map<Integer, Float> getChestIdToChestsPerSecond() {
        return chestIdToChestsPerSecond == null ? null : Collections.unmodifiableMap(chestIdToChestsPerSecond);
    }

    public long getKilometers(){
        // Uses integer division, so identifier 35 gives 35 / 10 - 1 = 2.
        return identifier / 10 - 1;
    }

}
