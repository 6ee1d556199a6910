/*
 * Carries an absolute rating and a map of star values keyed by integer, both filled from JSON;
 * either stays null when its key is absent.
 */
package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.Map;

public class MiningInfo {

    @JsonProperty("abs_rating")
    BigDecimal absRating;

    @JsonProperty("stars")
    Map<Integer, BigDecimal> stars;

    public BigDecimal getAbsRating() {
        return absRating;
    }

    public Map<Integer, BigDecimal> getStars() {
        return stars;
    }
}
