// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.util;

import android.content.Context;
import android.util.Log;

/** Logs the SDK's errors. */
public class ErrorReporter {

    public static void report(Context context, Exception error, String className, String methodName) {
        Log.e("Dallero", className + "." + methodName, error);
    }
}
