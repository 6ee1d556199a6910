/*
 * Pairs a chest id with a per-second rate for mine data. The public constructor is for code; the
 * private one and the setters serve Jackson.
 */
package com.torromex.digga.model.game.entities.chests;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * Chest source (model for right serializing in mine)
 */
public class ChestSource {
    @JsonProperty private int chestId;
    @JsonProperty private float chestPerSecond;

    private ChestSource() {
    }

    public ChestSource(int chest, float cps) {
        chestId = chest;
        chestPerSecond = cps;
    }

    /**
     * Excluded from JSON so that serialization does not use this getter.
     */
    @JsonIgnore
    public int getChestId() {
        return chestId;
    }

    @JsonIgnore
    public float getChestPerSecond() {
        return chestPerSecond;
    }

    /**
     * Jackson reads the JSON key "cps" through this setter.
     */
    @JsonSetter("cps")
    public void setChestPerSecond(float cps) {
        chestPerSecond = cps;
    }

    /**
     * Jackson can call this private setter because it is annotated; it reads the key "chest_id".
     */
    @JsonSetter("chest_id")
    private void setChestId(int chest) {
        chestId = chest;
    }
}
