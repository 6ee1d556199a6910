// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.View.Defined;

import android.content.Context;
import android.widget.ProgressBar;

/** The video's round progress. */
public class CircleProgressLayout extends ProgressBar {
    public CircleProgressLayout(Context context) {
        super(context);
    }
}
