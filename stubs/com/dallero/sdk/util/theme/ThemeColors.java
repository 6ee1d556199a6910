// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.util.theme;

import android.content.Context;

/** The video controls' look as the ad server sets it; these are its defaults. */
public class ThemeColors {

    public static String getRemainingTimeColor(Context context) {
        return "#FFFFFF";
    }

    public static String getProgressBackgroundColor(Context context) {
        return "#66000000";
    }

    public static String getProgressColor(Context context) {
        return "#FFFFFF";
    }

    /** In dp. */
    public static int getCloseButtonSize(Context context) {
        return 32;
    }

    /** In dp. */
    public static int getProgressSize(Context context) {
        return 32;
    }
}
