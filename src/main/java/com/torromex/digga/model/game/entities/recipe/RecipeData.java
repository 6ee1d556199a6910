package com.torromex.digga.model.game.entities.recipe;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

import java.util.Collections;
import java.util.Map;

/**
 * A recipe of the configuration: the part it makes, its coin and crystal prices, the minerals and
 * the time its crafting takes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecipeData {
    @JsonProperty("id") private int identifier;
    @JsonProperty("name") private String caption;
    @JsonProperty("part_id") private int partIdentifier;
    @JsonProperty("price") private BBNumber price;
    @JsonProperty("price_cr") private BBNumber priceInCrystal;
    @JsonProperty("craft_price_cr") private BBNumber craftingPriceInCrystal;
    @JsonProperty("craft_time") private float craftingTime;
    @JsonProperty("minerals") private Map<Integer, BBNumber> mineralPackData;

    public int getIdentifier() {
        return identifier;
    }

    public String getCaption() {
        return caption;
    }

    public int getPartIdentifier() {
        return partIdentifier;
    }

    public BBNumber getPrice() {
        return price == null ? NumberFactory.ZERO : price;
    }

    public BBNumber getPriceInCrystal() {
        return priceInCrystal == null ? NumberFactory.ZERO : priceInCrystal;
    }

    public BBNumber getCraftingPriceInCrystal() {
        return craftingPriceInCrystal == null ? NumberFactory.ZERO : craftingPriceInCrystal;
    }

    public float getCraftingTime() {
        return craftingTime;
    }

    /**
     * Mineral id to the amount the crafting spends; empty when the recipe needs no minerals.
     */
    public Map<Integer, BBNumber> getMineralPackData() {
        return mineralPackData == null ? Collections.emptyMap() : Collections.unmodifiableMap(mineralPackData);
    }
}
