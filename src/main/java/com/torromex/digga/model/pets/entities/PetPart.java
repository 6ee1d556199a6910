package com.torromex.digga.model.pets.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A kind of pet part from configuration ("pet_parts"); the amounts the player owns live in
 * PetState.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PetPart {
    @JsonProperty("id")
    private int id;

    @JsonProperty("quality")
    private PetPartQuality quality = PetPartQuality.UNKNOWN;

    public int getId() {
        return id;
    }

    public PetPartQuality getQuality() {
        return quality;
    }
}
