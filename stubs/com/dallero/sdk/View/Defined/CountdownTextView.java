// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.View.Defined;

import android.content.Context;
import android.widget.TextView;

/** Text with the time left. */
public class CountdownTextView extends TextView {
    public CountdownTextView(Context context) {
        super(context);
    }
}
