/*
 * One row of a country ranking: the "country" value and its "total" score, which defaults to zero
 * when absent.
 */
package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

public class CountryTopEntry {

    @JsonProperty("total")
    BigDecimal score = BigDecimal.ZERO;

    @JsonProperty("country")
    String country;

    public String getCountry() {
        return country;
    }

    public BigDecimal getScore() {
        return score;
    }
}
