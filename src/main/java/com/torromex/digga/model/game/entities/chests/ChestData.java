/*
 * Jackson-loaded definition of one chest type. Chest reads it to roll content: a coin factor with
 * a spread, crystals, block removers, mineral offset probabilities, and recipe and collection
 * switches. The caption suffix picks the icon.
 */
package com.torromex.digga.model.game.entities.chests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;

import java.util.Collections;
import java.util.Map;

public class ChestData {
    @JsonProperty("id") private int identifier;
    @JsonProperty("start_appear_km") private long startKm;
    @JsonProperty("probability") private float probability;
    /**
     * Chest multiplies this by coins per second, after applying ±coinsDelta.
     */
    @JsonProperty("coins_mp") private BBNumber baseCoins;
    @JsonProperty("d_coins_mp") private BBNumber coinsDelta;
    @JsonProperty("crystals") private BBNumber crystals;
    @JsonProperty("recipe") private boolean recipe;
    /**
     * A count that also serves as a flag: any value above zero enables collection rewards.
     */
    @JsonProperty("collection") private int collection;
    @JsonProperty("mtg_block_removers") private long blockRemovers;
    /**
     * Chest draws a key from this map and adds it to the highest appeared mineral identifier.
     */
    @JsonProperty("minerals") private Map<Integer, Float> mineralsProbabilities;
    @JsonProperty("spoil_time") private float timeToSpoil;
    @JsonProperty("discount") private boolean discount;
    @JsonProperty("no_ads") private boolean noAds;
    @JsonProperty("name") private String caption;

    private Map<Integer, Float> unmodifiableMineralsProbabilities;

    public int getIdentifier() {
        return identifier;
    }

    public long getStartKm() {
        return startKm;
    }

    public float getProbability() {
        return probability;
    }

    public BBNumber getBaseCoins() {
        return baseCoins;
    }

    public BBNumber getCoinsDelta() {
        return coinsDelta;
    }

    public BBNumber getCrystals() {
        return crystals;
    }

    public long getBlockRemovers() {
        return blockRemovers;
    }

    /**
     * Lazily wrapped read-only view. A null map returns null each call and is not cached.
     */
    public Map<Integer, Float> getMineralsProbabilities() {
        if (unmodifiableMineralsProbabilities == null) {
            if (mineralsProbabilities == null)
                return null;

            unmodifiableMineralsProbabilities = Collections.unmodifiableMap(mineralsProbabilities);
        }

        return unmodifiableMineralsProbabilities;
    }

    public boolean isRecipe() {
        return recipe;
    }

    /**
     * Zero or a negative count disables collection rewards.
     */
    public boolean isCollection() {
        return collection > 0;
    }

    public int getInventoryAmount() {
        return collection;
    }

    public float getTimeToSpoil() {
        return timeToSpoil;
    }

    public boolean isNoAds() {
        return noAds;
    }

    public boolean isDiscount() {
        return discount;
    }

    /**
     * Chest picks the icon from this caption's suffix: CRYSTALS, MINERALS or RECIPES.
     */
    public String getCaption() {
        return caption;
    }

}
