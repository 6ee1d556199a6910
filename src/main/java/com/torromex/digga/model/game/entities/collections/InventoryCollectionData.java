/*
 * Read-only Jackson mapping of an inventory collection entry: id, caption, a quality constant, and
 * the JSON "bound" and "step_size" floats, exposed as lower bound and step size.
 */
package com.torromex.digga.model.game.entities.collections;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InventoryCollectionData {
    @JsonProperty("id")
    private int id;

    @JsonProperty("caption")
    private String caption;

    @JsonProperty("bound")
    private float lowerBound;

    @JsonProperty("step_size")
    private float stepSize;

    /**
     * By default Jackson maps the JSON string to the InventoryItemQuality constant with that name.
     */
    @JsonProperty("quality")
    private  InventoryItemQuality quality;

    public int getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public InventoryItemQuality getQuality() {
        return quality;
    }

    public float getLowerBound() {
        return lowerBound;
    }

    public float getStepSize() {
        return stepSize;
    }
}
