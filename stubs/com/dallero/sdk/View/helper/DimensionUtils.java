// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.View.helper;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {
    /** In dp. */
    public static final int DEFAULT_MARGIN = 8;

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
