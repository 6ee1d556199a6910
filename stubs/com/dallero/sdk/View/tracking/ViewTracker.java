// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.View.tracking;

import android.content.Context;

/** Where the ad video stood when it was last left, in the SDK's shared preferences. */
public class ViewTracker {

    public static String getLastPosition(Context context) {
        return String.valueOf(context.getSharedPreferences("dallero_views", Context.MODE_PRIVATE).getInt("last_position", 0));
    }
}
