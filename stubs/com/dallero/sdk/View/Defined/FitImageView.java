// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.View.Defined;

import android.content.Context;
import android.widget.ImageView;

/** An image that fits its bounds. */
public class FitImageView extends ImageView {
    public FitImageView(Context context) {
        super(context);
    }
}
