/*
 * Holds daily bonus timing and a recipe gold multiplier read from JSON under snake_case keys; only
 * this package can read the two timestamps.
 */
package com.torromex.digga.model.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DailyBonusData
{
    @JsonProperty("reset_time")
    private long resetTime;
    @JsonProperty("first_time")
    private long firstTime;
    @JsonProperty("recipe_gold_multiplier")
    private float recipeGoldMultiplier;

    long firstTime()
    {
        return firstTime;
    }

    long resetTime()
    {
        return resetTime;
    }

    public float recipeGoldMultiplier()
    {
        return recipeGoldMultiplier;
    }
}
