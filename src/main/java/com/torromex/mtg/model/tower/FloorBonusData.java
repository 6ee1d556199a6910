package com.torromex.mtg.model.tower;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * A floor bonus of the tower configuration ("floor_bonus"): coins, counted in seconds of the
 * player's coin income, or crystals ("premium").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FloorBonusData {
    @JsonProperty("type")
    private FloorBonus.BonusType type = FloorBonus.BonusType.COINS;
    @JsonProperty("value")
    private BigDecimal value = BigDecimal.ZERO;

    public FloorBonus.BonusType getType() {
        return type;
    }

    public BigDecimal getValue() {
        return value;
    }
}
