// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.data.tracking.impression;

import android.content.Context;

import com.dallero.sdk.core.Logger;

/** Reports ad impressions to the ad server; without it the reports are only logged. */
public class ImpressionTracker {

    public static void report(Context context, long adStartTime) {
        Logger.log("impression of the ad started at " + adStartTime);
    }
}
