/*
 * Part definition as read from JSON, mapping snake_case keys onto read-only fields.
 */
package com.torromex.digga.model.game.entities.parts;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PartData {
    public int getIdentifier() {
        return identifier;
    }

    public int getLevel() {
        return level;
    }

    public double getBasePower() {
        return basePower;
    }

    public double getBaseEnergyPerSec() {
        return baseEnergyPerSec;
    }

    public int getSortingIndex() {
        return sortingIndex;
    }

    public String getCaption() {
        return internalCaption;
    }

    /**
     * Key used by PartFactory to index definitions and by serialized parts to refer back to them.
     */
    @JsonProperty("id") private int identifier;
    @JsonProperty("level") private int level;
    @JsonProperty("power") private double basePower;
    @JsonProperty("energy_per_second") private double baseEnergyPerSec;
    @JsonProperty("sort_index") private int sortingIndex;
    /**
     * Read through getCaption. Its prefix chooses the Part subclass, and its lower-cased form
     * names the texture file.
     */
    @JsonProperty("name") private String internalCaption;
}
