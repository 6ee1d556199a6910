package com.torromex.common;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Upper-cases the first character and leaves the rest as it is; null and empty come back as
     * they are.
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty())
            return text;

        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
