package com.torromex.mtg.model.tower;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * The reward for finishing a floor: every floor_bonus_level_period floors, taking the configured
 * floor bonuses in turn.
 */
public class FloorBonus {

    public enum BonusType {
        COINS,
        PREMIUM;

        @JsonCreator
        public static BonusType fromString(String value) {
            return value == null ? COINS : valueOf(value.toUpperCase(Locale.ENGLISH));
        }
    }

    private final BonusType type;
    private final BigDecimal bonus;
    private final int level;

    public FloorBonus(BonusType type, BigDecimal bonus, int level) {
        this.type = type;
        this.bonus = bonus;
        this.level = level;
    }

    public BonusType getType() {
        return type;
    }

    /**
     * @return the coins or crystals given
     */
    public BigDecimal getBonus() {
        return bonus;
    }

    /**
     * @return the floor whose completion gives the bonus
     */
    public int getLevel() {
        return level;
    }
}
