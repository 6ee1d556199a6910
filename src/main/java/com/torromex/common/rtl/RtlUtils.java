package com.torromex.common.rtl;

import com.ibm.icu.util.ULocale;

import java.util.Locale;

public final class RtlUtils {
    private RtlUtils() {
    }

    /**
     * True when the locale's script is written right to left (Arabic, Persian, Hebrew, Urdu, ...).
     */
    public static boolean isRTL(Locale locale) {
        return locale != null && ULocale.forLocale(locale).isRightToLeft();
    }
}
