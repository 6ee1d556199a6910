// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts the displays of each kind since the last reset, in the SDK's shared preferences. */
public class DisplayTracker {
    private static final String PREFS = "dallero_display";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("started")) {
            prefs.edit().putLong("started", System.currentTimeMillis()).apply();
        }
    }

    public static void reset(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static void track(Context context, String kind) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(kind, prefs.getInt(kind, 0) + 1).apply();
    }
}
