// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's settings, kept in its shared preferences. */
public class SdkState {
    private static final String PREFS = "dallero_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }

    public static void setToken(Context context, String token) {
        prefs(context).edit().putString("token", token).apply();
    }

    /** Initialized once a token has been set. */
    public static boolean isInitialized(Context context) {
        return !getToken(context).isEmpty();
    }

    public static void setTestEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("test", enabled).apply();
    }
}
