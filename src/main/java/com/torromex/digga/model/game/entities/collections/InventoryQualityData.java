/*
 * Read-only Jackson mapping of per-quality data: a string identifier, a clean price and a minimum
 * price as BBNumber, and a clean time as a long, all set only through deserialization.
 */
package com.torromex.digga.model.game.entities.collections;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;

public class InventoryQualityData {
    @JsonProperty("identifier")
    private String identifier;

    @JsonProperty("clean_price")
    private BBNumber cleanPrice;

    @JsonProperty("min_price")
    private BBNumber minPrice;

    @JsonProperty("clean_time")
    private long cleanTime;

    public String getIdentifier() {
        return identifier;
    }

    public long getCleanTime() {
        return cleanTime;
    }

    public BBNumber getCleanPrice() {
        return cleanPrice;
    }

    public BBNumber getMinPrice() {
        return minPrice;
    }
}
