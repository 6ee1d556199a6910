// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.utils.prefs;

import android.content.Context;

/** The ad screen's look as the ad server sets it; these are its defaults. */
public class ThemeColors {

    public static boolean isBackEnabled(Context context) {
        return true;
    }

    public static String getBackgroundColor(Context context) {
        return "#000000";
    }
}
