package com.torromex.digga.model.game.entities.minerals;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The Class MineralData.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MineralData {

    /**
     * The identifier.
     */
    @JsonProperty("id")
    private int identifier;

    /**
     * The value.
     */
    @JsonProperty
    private long value;

    /**
     * The name.
     */
    @JsonProperty
    private String name;

    /**
     * The time per crystal.
     */
    @JsonProperty("time_per_cr")
    float timePerCrystal;

    /**
     * Gets the identifier.
     *
     * @return the identifier
     */
    public int getIdentifier() {
        // Serialized under the key "id"; this is also the key MineralFactory maps on.
        return identifier;
    }

    /**
     * Gets the license identifier.
     *
     * @return the license identifier
     */
    public int getLicenseIdentifier() {
        // Returns the mineral id itself, so license ids and mineral ids share one numbering.
        return identifier;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public long getValue() {
        return value;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the time per crystal.
     *
     * @return the time per crystal
     */
    public float getTimePerCrystal() {
        // Read from the "time_per_cr" key; the field is package-visible, unlike the others.
        return timePerCrystal;
    }

}
