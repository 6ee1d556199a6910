package com.torromex.common.number;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * The game's big number (coins, crystals, mineral amounts, prices). Immutable: every operation
 * returns a new value. Made through NumberFactory; travels as its toString() text.
 */
public final class BBNumber implements Comparable<BBNumber> {
    /**
     * Products keep 34 significant digits, so repeated multiplication cannot grow the scale
     * without bound.
     */
    private static final MathContext PRODUCT_CONTEXT = MathContext.DECIMAL128;

    private final BigDecimal value;

    BBNumber(BigDecimal value) {
        this.value = value;
    }

    public BBNumber add(BBNumber other) {
        return new BBNumber(value.add(other.value));
    }

    public BBNumber subtract(BBNumber other) {
        return new BBNumber(value.subtract(other.value));
    }

    public BBNumber multiply(BBNumber other) {
        return new BBNumber(value.multiply(other.value, PRODUCT_CONTEXT));
    }

    public BBNumber multiply(long other) {
        return new BBNumber(value.multiply(BigDecimal.valueOf(other), PRODUCT_CONTEXT));
    }

    public BBNumber multiply(double other) {
        return new BBNumber(value.multiply(BigDecimal.valueOf(other), PRODUCT_CONTEXT));
    }

    /**
     * Quotient with the given number of decimal places, the rest cut off (toward zero).
     */
    public BBNumber divide(BBNumber divisor, int scale) {
        return new BBNumber(value.divide(divisor.value, scale, RoundingMode.DOWN));
    }

    public BBNumber divide(double divisor, int scale) {
        return new BBNumber(value.divide(BigDecimal.valueOf(divisor), scale, RoundingMode.DOWN));
    }

    public BBNumber negate() {
        return new BBNumber(value.negate());
    }

    public BBNumber abs() {
        return value.signum() < 0 ? negate() : this;
    }

    /**
     * Keeps at most the given number of decimal places, cutting the rest toward zero.
     */
    public BBNumber truncate(int scale) {
        return value.scale() <= scale ? this : new BBNumber(value.setScale(scale, RoundingMode.DOWN));
    }

    public BBNumber setScale(int scale, RoundingMode roundingMode) {
        return new BBNumber(value.setScale(scale, roundingMode));
    }

    public BBNumber floor() {
        return new BBNumber(value.setScale(0, RoundingMode.FLOOR));
    }

    public BBNumber ceil() {
        return new BBNumber(value.setScale(0, RoundingMode.CEILING));
    }

    public int signum() {
        return value.signum();
    }

    public boolean isZero() {
        return value.signum() == 0;
    }

    public double toDouble() {
        return value.doubleValue();
    }

    public long longValue() {
        return value.longValue();
    }

    public BigInteger toBigInteger() {
        return value.toBigInteger();
    }

    public BigDecimal toBigDecimal() {
        return value;
    }

    @Override
    public int compareTo(BBNumber other) {
        return value.compareTo(other.value);
    }

    /**
     * Plain decimal text without exponent or trailing zeros, e.g. "1500" or "0.25"; NumberFactory
     * reads it back.
     */
    @Override
    public String toString() {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }
}
