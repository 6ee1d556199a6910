/*
 * Holds one collection's definition as read from JSON through Jackson: an id, a caption, a gift, a
 * weight and two integer-keyed maps, one of BBNumber amounts and one of float base probabilities.
 * It has only getters, so its values come only from deserialization.
 */
package com.torromex.digga.model.game.entities.collections;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.game.entities.Gift;

import java.util.Map;

public class CollectionData {
    @JsonProperty("id")
    private int id;

    @JsonProperty("caption")
    private String caption;

    @JsonProperty("amount")
    private Map<Integer, BBNumber> partToAmount;

    @JsonProperty("gift")
    private Gift gift;

    @JsonProperty("weight")
    private float weight;

    @JsonProperty("base_p")
    private Map<Integer, Float> partToBaseProbability;

    /**
     * Exposes the JSON "id" field under a name that differs from the field's.
     */
    public int getIdentifier() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public Map<Integer, BBNumber> getPartToAmount() {
        return partToAmount;
    }

    public Gift getGift() {
        return gift;
    }

    public float getWeight() {
        return weight;
    }

    public Map<Integer, Float> getPartToBaseProbabilities() {
        return partToBaseProbability;
    }
}
