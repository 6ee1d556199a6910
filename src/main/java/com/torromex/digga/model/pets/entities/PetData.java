package com.torromex.digga.model.pets.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.pets.entities.kinds.Pet;

import java.util.HashMap;
import java.util.Map;

/**
 * A pet from configuration ("pets"): its kind, the parts that craft it, how long it works and the
 * kind-specific values under "extra".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PetData {
    @JsonProperty("id")
    private int id;

    /**
     * Order of the pet cards in the pet shop.
     */
    @JsonProperty("index")
    private int index;

    @JsonProperty("kind")
    private Pet.Kind kind;

    /**
     * Working time in seconds after each activation.
     */
    @JsonProperty("duration")
    private float duration;

    @JsonProperty("unlock_km")
    private long unlockKm;

    /**
     * Part id to the amount spent on crafting.
     */
    @JsonProperty("parts")
    private Map<Integer, BBNumber> partToAmount = new HashMap<>();

    @JsonProperty("extra")
    private JsonNode extra;

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public Pet.Kind getKind() {
        return kind;
    }

    public float getDuration() {
        return duration;
    }

    public long getUnlockKm() {
        return unlockKm;
    }

    public Map<Integer, BBNumber> getPartToAmount() {
        return partToAmount;
    }

    public JsonNode getExtra() {
        return extra;
    }
}
