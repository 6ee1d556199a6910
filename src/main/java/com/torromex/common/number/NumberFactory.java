/*
 * Builds BBNumber values from text, doubles or BigDecimal through BBNumber's package-private
 * constructor, and keeps shared constants for zero, one and ten, which can be handed out freely
 * because BBNumber is immutable.
 */
package com.torromex.common.number;

import java.math.BigDecimal;

/**
 * Makes BBNumber values.
 */
public final class NumberFactory {
    public static final BBNumber ZERO = new BBNumber(BigDecimal.ZERO);
    public static final BBNumber ONE = new BBNumber(BigDecimal.ONE);
    public static final BBNumber TEN = new BBNumber(BigDecimal.TEN);

    private NumberFactory() {
    }

    /**
     * Reads decimal text, with or without exponent ("1500", "0.25", "1.5E+12").
     */
    public static BBNumber fromString(String value) {
        // Surrounding blanks are trimmed first; any other malformed text makes the BigDecimal
        // constructor throw NumberFormatException.
        return new BBNumber(new BigDecimal(value.trim()));
    }

    public static BBNumber fromDouble(double value) {
        return new BBNumber(BigDecimal.valueOf(value));
    }

    public static BBNumber fromBigDecimal(BigDecimal value) {
        return new BBNumber(value);
    }
}
