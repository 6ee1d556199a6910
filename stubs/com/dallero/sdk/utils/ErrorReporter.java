// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.utils;

import android.content.Context;
import android.util.Log;

/** Logs the SDK's errors. */
public class ErrorReporter {
    private static final String TAG = "Dallero";

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static void report(Context context, Throwable error) {
        Log.e(TAG, "error", error);
    }

    public static void reportException(Context context, Exception error, String className, String methodName) {
        Log.e(TAG, className + "." + methodName, error);
    }
}
