/*
 * Monster timing and pricing settings. Three floats are bound directly with @JsonProperty.
 * level_min, time_to_hide and crystals_price_per_second instead go through private @JsonSetter
 * methods into Protected wrappers, and come back out through @JsonGetter getters narrowed to int
 * or float. The private constructor leaves Jackson as the only way shown here to build an
 * instance.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.torromex.common.ProtectedBigDecimal;
import com.torromex.common.ProtectedBigInteger;

public class MonsterConfiguration {

    /**
     * Created empty and filled only by setMinLevel. getMinLevel reads it back with intValue.
     */
    private ProtectedBigInteger minLevel = new ProtectedBigInteger();

    @JsonProperty("time_to_appear")
    private float timeToAppear;

    @JsonProperty("time_to_reappear")
    private float timeToReappear;

    @JsonProperty("reset_time")
    private float resetTime;

    private ProtectedBigDecimal timeToHide = new ProtectedBigDecimal();

    private ProtectedBigDecimal crystalPricePerSec = new ProtectedBigDecimal();

    /**
     * Private, so Jackson reaches it by reflection and other classes cannot create a configuration
     * directly.
     */
    private MonsterConfiguration() {

    }

    @JsonGetter("level_min")
    public int getMinLevel() {
        return minLevel.getValue().intValue();
    }

    public float getTimeToAppear() {
        return timeToAppear;
    }

    public float getTimeToReappear() {
        return timeToReappear;
    }

    public float getResetTime() {
        return resetTime;
    }

    @JsonGetter("time_to_hide")
    public float getTimeToHide() {
        return timeToHide.getValue().floatValue();
    }

    @JsonGetter("crystals_price_per_second")
    public float getCrystalPricePerSec() {
        return crystalPricePerSec.getValue().floatValue();
    }

    /**
     * Takes a long from the JSON and stores it in the wrapper. The getter converts it back with
     * intValue, so only values within int range come back unchanged.
     */
    @JsonSetter("level_min")
    private void setMinLevel(long value) {
        minLevel.setValue(value);
    }

    /**
     * The float is stored in the ProtectedBigDecimal and read back with floatValue, so
     * getTimeToHide returns the value given under the same JSON key.
     */
    @JsonSetter("time_to_hide")
    private void setTimeToHide(float timeToHideValue) {
        this.timeToHide.setValue(timeToHideValue);
    }

    @JsonSetter("crystals_price_per_second")
    private void setCrystalPricePerSec(float crystalPricePerSecValue) {
        this.crystalPricePerSec.setValue(crystalPricePerSecValue);
    }
}
