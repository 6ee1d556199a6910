/*
 * Formats amounts for display in two styles: digit groups separated by spaces, and a short form
 * with a letter suffix for each power of a thousand. A further helper shrinks a double below a
 * million while counting the dropped digits. Letter formatting of long, float, double and BBNumber
 * inputs funnels into the BigInteger version. That version reads the suffix table, which
 * setLocalizedMultipliers can replace.
 */
package com.torromex.common.helpers;

import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public final class CurrencyHelper {

    /**
     * A US-locale format with the grouping separator swapped for a space, so 1234567 prints as "1
     * 234 567". The default instance keeps at most three fraction digits, so a BigDecimal of
     * 1.23456 prints as 1.235.
     */
    private static final DecimalFormat SPACE_FORMATTER;

    /**
     * One suffix per power of a thousand, with index 0 the empty string for amounts below a
     * thousand. The built-in table has 25 entries, so it covers amounts of up to 75 digits; beyond
     * that the suffix is "???".
     */
    private static String[] MULTIPLIERS;
    static {
        SPACE_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = SPACE_FORMATTER.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        SPACE_FORMATTER.setDecimalFormatSymbols(symbols);
    }

    private static String[] getMultipliers() {
        if(MULTIPLIERS == null) {
            MULTIPLIERS = "|k|M|G|T|P|E|Z|Y|kY|MY|GY|TY|PY|EY|ZY|YY|kYY|MYY|GYY|TYY|PYY|EYY|ZYY|YYY".split("\\|");
        }
        return MULTIPLIERS;
    }

    public static void setLocalizedMultipliers(String localizedMultipliers) {
        if (localizedMultipliers == null) {
            return;
        }
        // Positions are read as powers of a thousand, so the text needs a leading "|" to keep
        // index 0 empty. Setting it before first use also keeps the built-in table from loading.
        MULTIPLIERS = localizedMultipliers.split("\\|");
    }

    private CurrencyHelper() {
        // Empty
    }

    public static String getSpaceSeparatedAmount(long amount) {
        return SPACE_FORMATTER.format(amount);
    }

    public static String getSpaceSeparatedAmount(BBNumber amount) {
        return getSpaceSeparatedAmount(amount.toBigDecimal());
    }

    public static String getSpaceSeparatedAmount(BigInteger amount) {
        return SPACE_FORMATTER.format(amount);
    }

    public static String getSpaceSeparatedAmount(BigDecimal amount) {
        return SPACE_FORMATTER.format(amount);
    }

    public static String getLetterFormattedAmount(BigInteger amount) {
        return getLetterFormattedAmount(amount, false);
    }

    public static String getLetterFormattedAmount(BBNumber amount) {
        return getLetterFormattedAmount(amount.truncate(0).toBigDecimal().toBigInteger());
    }

    public static String getLetterFormattedAmount(BigInteger amount, boolean onlyDigit) {
        String amountString = amount.toString();
        String[] multipliers = getMultipliers();

        boolean negative = amount.signum() < 0;

        if (negative) {
            amountString = amountString.substring(1);
        }

        // pow counts the three-digit groups after the leading digits: 7 digits give 2, but 6
        // digits give 1, so the leading part always has 1 to 3 digits.
        int pow = amountString.length() / 3;
        pow = amountString.length() % 3 == 0 ? pow - 1 : pow;

        int intLength = (amountString.length() - (pow * 3));
        String digitPart = (negative ? "-" : "") + amountString.substring(0, intLength);

        // With onlyDigit the fraction is dropped and the suffix follows without a space, so
        // 1234567 gives "1M".
        if (onlyDigit) {
            return digitPart + (pow >= multipliers.length ? "???" : multipliers[pow]);
        }

        // The next two digits are cut, not rounded, and a trailing zero is dropped. So 1234567
        // gives "1.23 M", 1999 gives "1.99 k" and 1500 gives "1.5 k". For 1000 the fraction ends
        // as "0", so it prints "1 k". Below a thousand nothing follows the leading digits, so 999
        // stays "999".
        String fractionalPart = amountString.substring(intLength, intLength + 2 > amountString.length() ? amountString.length() : intLength + 2);
        fractionalPart = fractionalPart.length() == 2 && fractionalPart.charAt(1) == '0' ? fractionalPart.substring(0, 1) : fractionalPart;

        String multPart =
            pow >= multipliers.length   ?   "???" :
            multipliers[pow].length() > 0 ? String.format(" %s", multipliers[pow]) : "";

        return !(!fractionalPart.isEmpty() && !fractionalPart.equals("0"))
                ? String.format("%s%s", digitPart, multPart)
                : String.format("%s.%s%s", digitPart, fractionalPart, multPart);

    }

    public static String getLetterFormattedAmount(long amount) {
        // Goes through double, so longs beyond 2^53 are first rounded to the nearest double.
        return getLetterFormattedAmount((double) amount);
    }

    public static String getLetterFormattedAmount(float amount) {
        return getLetterFormattedAmount((double) amount);
    }

    public static String getLetterFormattedAmount(double amount) {

        if (Double.isNaN(amount)) {
            // NaN is shown as 0; every double then goes through NumberFactory into the BBNumber
            // overload.
            amount = 0.0;
        }

        return getLetterFormattedAmount(NumberFactory.fromDouble(amount));
    }

    public static class MultiplierFormattedCurrency {
        public final int value;
        public final int multiplier;

        private MultiplierFormattedCurrency(final int value, final int multiplier) {
            this.value = value;
            this.multiplier = multiplier;
        }
    }


    /**
     * @return MultiplierFormattedCurrency (value with magnitude below 1e6,
     *         multiplier is the number of decimal digits dropped)
     */
    public static MultiplierFormattedCurrency getMultiplierFormattedCurrency(double amount, boolean fractional) {

        boolean negative = amount < 0;
        int token = 0;

        if (negative) {
            amount = -amount;
        }

        // Each pass multiplies by 0.1 and counts one dropped digit. For example, 12345678 becomes
        // 123456.78 with token 2, giving value 123457 when fractional is true and 123456
        // otherwise.
        while (amount >= 1e6) {
            amount *= 0.1;
            token++;
        }

        if (negative) {
            amount = -amount;
        }
        // The 0.5 is added after the sign is restored, and the int cast truncates toward zero, so
        // -123456.78 gives -123456 either way.
        return new MultiplierFormattedCurrency((int) (amount + (fractional ? 0.5 : 0)), token);
    }

}
