/*
 * Plain holder that Jackson fills from a JSON object with snake_case keys. It gives the booster's
 * timing floats, the km at which it appears, and two lists of integer effects. There are no
 * setters, so Jackson writes the annotated private fields directly, and any key missing from the
 * JSON leaves its number at zero and its list null.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class InteractiveBoosterData {

    @JsonProperty("base_time")
    private float baseTime;

    /**
     * The key spelling time_increasement must match the config exactly, or this field stays at
     * zero.
     */
    @JsonProperty("time_increasement")
    private float timeIncreasement;

    @JsonProperty("time_decrease_coeff")
    private float timeDecreaseCoeff;

    @JsonProperty("appear_km")
    private int appearanceKm;

    @JsonProperty("mine_effects")
    private List<Integer> mineEffects;

    @JsonProperty("scoop_effects")
    private List<Integer> scoopEffects;

    public int getAppearanceKm() {
        return appearanceKm;
    }

    public List<Integer> getMineEffects() {
        return mineEffects;
    }

    public List<Integer> getScoopEffects() {
        return scoopEffects;
    }

    public float getBaseTime() {
        return baseTime;
    }

    public float getTimeDecreaseCoeff() {
        return timeDecreaseCoeff;
    }

    public float getTimeIncreasement() {
        return timeIncreasement;
    }
}
