/*
 * Converts between store price strings and numbers. replacePrice infers the decimal and grouping
 * separators and the number of decimals from a sample price, formats a new value the same way and
 * splices it into the sample's text. getValueFromPriceString works the other way, stripping
 * currency text and deciding which of dot or comma is the decimal mark. When the sample gives no
 * grouping, getDefaultSpaceSeparator supplies the default locale's grouping character.
 */
package com.torromex.common.helpers;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PriceUtils {
    public static String replacePrice(String defaultPrice, float price) {
        String whitespacesFixed = defaultPrice.replace('\u00a0', ' ');
        // Only digits, dots, commas and whitespace stay, so currency symbols do not affect
        // separator detection.
        String cleaned = defaultPrice.trim().replaceAll("[^\\d.,\\s]", "");
        cleaned = cleaned.replace('\u00a0', ' ').trim();

        if (cleaned.endsWith(".")) {
            cleaned = cleaned.substring(0, cleaned.length() - 1).trim();
        }

        String standardSeparator = ".";
        String groupingSeparator = "";
        int centsSeparatorIndex = -1;
        boolean centsSeparatorIsGrouping = false;
        Pattern pattern = Pattern.compile("[.,\\s]");
        Matcher matcher = pattern.matcher(cleaned);
        // The last separator found becomes the decimal candidate; a different earlier one becomes
        // grouping. Example: "1,234.56" gives "." as decimal and "," as grouping.
        while (matcher.find()) {
            if (centsSeparatorIsGrouping && groupingSeparator.isEmpty()) {
                groupingSeparator = standardSeparator;
            }
            standardSeparator = matcher.group();
            centsSeparatorIndex = matcher.start();
            centsSeparatorIsGrouping = true;
        }

        // A trailing space separator is treated as grouping, so the number is read as an integer,
        // e.g. "1 234".
        if (standardSeparator.equals(" ") || !standardSeparator.isEmpty() && Character.isSpaceChar(standardSeparator.charAt(0))) {
            centsSeparatorIndex = cleaned.length() - 1;
            standardSeparator = ".";
            groupingSeparator = " ";
        }

        // A lone separator with three or more digits after it is grouping. Example: "1.234"
        // formats 2000 as "2.000".
        if (centsSeparatorIndex < cleaned.length() - 3 && centsSeparatorIsGrouping) {
            centsSeparatorIndex = cleaned.length() - 1;
            groupingSeparator = standardSeparator;
        }

        int numDecimals = cleaned.length() - (centsSeparatorIndex + 1);

        // With no separator found, the price is rounded to a whole number.
        String formatString = numDecimals >= 0 && centsSeparatorIsGrouping ? String.format("%%.%sf", numDecimals) : "%.0f";

        String newCleaned = String.format(Locale.ENGLISH, formatString, price);
        // English formatting always yields a dot, so it is swapped for the sample's decimal mark.
        // The default-locale grouping character is dropped if it would clash with that mark.
        if (newCleaned.contains(".") && !standardSeparator.equals(".")) {
            newCleaned = newCleaned.replace(".", standardSeparator);
            if (!groupingSeparator.equals(".")) {
                groupingSeparator = getDefaultSpaceSeparator() + "";
                if (groupingSeparator.equals(standardSeparator)) {
                    groupingSeparator = "";
                }
            }
        } else if (newCleaned.contains(",") && !standardSeparator.equals(",")) {
            newCleaned = newCleaned.replace(",", standardSeparator);
            if (!groupingSeparator.equals(",")) {
                groupingSeparator = getDefaultSpaceSeparator() + "";
            }
        }

        StringBuilder stringBuilder = new StringBuilder(newCleaned);
        // Grouping is inserted every three digits leftward from the decimal mark, or from the end
        // when there is none. Example: "1234.50" becomes "1,234.50".
        int startGroupingIndex = stringBuilder.indexOf(standardSeparator);
        startGroupingIndex = startGroupingIndex >= 0 ? startGroupingIndex : stringBuilder.length();
        int currentPosition = startGroupingIndex;
        while (currentPosition > 0) {
            currentPosition -= 3;
            if (currentPosition > 0) {
                stringBuilder.insert(currentPosition, groupingSeparator);
            }
        }

        newCleaned = stringBuilder.toString();
        String materialCleaned = whitespacesFixed.replaceAll("(\\d)\\s(\\d)", "$1$2");
        // Only the first number in the sample is replaced, so surrounding currency text is kept.
        String res = materialCleaned.replaceFirst("\\d[\\d.,]*", newCleaned);
        return res;
    }

    public static float getValueFromPriceString(String rawPrice) {
        try {
            // The Arabic decimal separator is mapped to a comma before cleaning.
            String cleaned = rawPrice.replace('\u066b', ',');
            cleaned = cleaned.replaceAll("[^\\d.,]|(\\w*\\.$)", "");
            cleaned = cleaned.replaceAll("[^\\d,.]++", "");
            // Runs of two or more separators are removed entirely.
            cleaned = cleaned.replaceAll("[.,]{2,}", "");

            // Dot-grouped with comma decimals: "1.234,56" becomes 1234.56.
            if (cleaned.matches(".+\\.\\d+,\\d+$")) {
                cleaned = cleaned.replaceAll("\\.", "");
                cleaned = cleaned.replaceAll(",", ".");
                return Float.parseFloat(cleaned);
            } else if (cleaned.matches(".+,\\d+\\.\\d+$")) {
                cleaned = cleaned.replaceAll(",", "");
                return Float.parseFloat(cleaned);
            }

            // A comma followed by more than two digits is grouping, e.g. "1,234" gives 1234; the
            // dot check below works the same way.
            int diff = cleaned.length() - (cleaned.lastIndexOf(",") + 1);
            if (diff > 2) {
                cleaned = cleaned.replaceAll(",", "");
            }

            diff = cleaned.length() - (cleaned.lastIndexOf(".") + 1);
            if (diff > 2) {
                cleaned = cleaned.replaceAll("\\.", "");
            }

            cleaned = cleaned.replaceAll(",", ".");
            return Float.parseFloat(cleaned);
        } catch (NumberFormatException ex) {
            // Failures are rethrown with the raw input in the message.
            throw new NumberFormatException(String.format("Can't parse string %s, got %s", rawPrice, ex.getMessage()));
        }
    }

    private static char getDefaultSpaceSeparator() {
        DecimalFormatSymbols dfs = ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols();
        return dfs.getGroupingSeparator();
    }
}
