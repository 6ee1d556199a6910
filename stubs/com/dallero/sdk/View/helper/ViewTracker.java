// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.View.helper;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts the views, clicks, closes and actions on the ads, in the SDK's shared preferences. */
public class ViewTracker {
    private static final String PREFS = "dallero_views";

    private static void add(Context context, String key, int count) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + count).putInt("counter", prefs.getInt("counter", 0) + count).apply();
    }

    public static void trackView(Context context, int count) {
        add(context, "view", count);
    }

    public static void trackClick(Context context, int count) {
        add(context, "click", count);
    }

    public static void trackClose(Context context, int count) {
        add(context, "close", count);
    }

    public static void trackAction(Context context, int count) {
        add(context, "action", count);
    }

    public static String getCounterValue(Context context) {
        return String.valueOf(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("counter", 0));
    }
}
