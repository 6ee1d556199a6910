package com.torromex.common.number;

import com.torromex.common.helpers.CurrencyHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BBNumberTest {

    /**
     * Amounts travel as their text (the game's JSON mapper writes toString and reads fromString),
     * so a value must come back unchanged, also from the exponent form configs may hold.
     */
    @Test
    public void textRoundTripKeepsTheValue() {
        BBNumber coins = NumberFactory.fromString("123456789012345678901234567890.25");
        assertEquals("123456789012345678901234567890.25", coins.toString());
        assertEquals(0, NumberFactory.fromString(coins.toString()).compareTo(coins));
        assertEquals("1500000000000", NumberFactory.fromString("1.5E+12").toString());
        assertEquals("0", NumberFactory.fromString("0.000").toString());
    }

    /**
     * ValueSelector steps down with step * ((value - step) / step, 0 places): 250 with step 100
     * becomes 100, so the quotient must be cut, not rounded.
     */
    @Test
    public void divideAndTruncateCutTowardZero() {
        BBNumber step = NumberFactory.fromDouble(100);
        BBNumber n = NumberFactory.fromDouble(250).subtract(step);
        assertEquals(0, step.multiply(n.divide(step, 0)).compareTo(step));
        assertEquals("2.99", NumberFactory.fromString("2.999").truncate(2).toString());
        assertEquals("-2", NumberFactory.fromString("-2.9").truncate(0).toString());
        assertEquals("3", NumberFactory.fromString("2.1").ceil().toString());
        assertTrue(NumberFactory.ZERO.add(NumberFactory.ONE.negate()).add(NumberFactory.ONE).isZero());
    }

    @Test
    public void letterFormattingUsesTheIntegerPart() {
        assertEquals("1.23 M", CurrencyHelper.getLetterFormattedAmount(NumberFactory.fromString("1234567.89")));
        assertEquals("999", CurrencyHelper.getLetterFormattedAmount(NumberFactory.fromString("999.99")));
        assertEquals("1 234 567", CurrencyHelper.getSpaceSeparatedAmount(NumberFactory.fromString("1234567")));
    }
}
