/*
 * Recipe discount settings read by Jackson: a discount value, a crystal shortfall held as a
 * BBNumber, a duration and a time interval.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;

public class RecipeDiscountData {

    @JsonProperty("discount")
    float discount;

    /**
     * Deserialized straight into BBNumber, unlike other classes here that hold crystal amounts as
     * ProtectedBigInteger. It is null if the key is missing.
     */
    @JsonProperty("crystal_lack")
    BBNumber crystalLack;

    @JsonProperty("duration")
    float duration;

    @JsonProperty("time_interval")
    float timeInterval;

    public float getDiscount() {
        return discount;
    }

    public BBNumber getCrystalLack() {
        return crystalLack;
    }

    public float getDuration() {
        return duration;
    }

    public float getTimeInterval() {
        return timeInterval;
    }
}
