// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.core;

import android.util.Log;

/** Writes the SDK's messages to the Android log; the level is an android.util.Log priority. */
public class Logger {
    private static final String TAG = "Dallero";

    public static void log(String message) {
        log(message, Log.DEBUG);
    }

    public static void log(String message, int level) {
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)), TAG, String.valueOf(message));
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void logDebug(String message, int level) {
        log(message, level);
    }

    public static void logWithLevel(String message, int level) {
        log(message, level);
    }
}
