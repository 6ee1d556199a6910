// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.View.Defined.Expandable;

import android.content.Context;
import android.widget.LinearLayout;

/** A panel that opens to show its children, telling its listener as it goes. */
public class ExpandableLinearLayout extends LinearLayout {
    private ExpandListener listener;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public void setListener(ExpandListener listener) {
        this.listener = listener;
    }

    public void expand() {
        if (listener != null) listener.onPreOpen();
        setVisibility(VISIBLE);
        if (listener != null) listener.onOpened();
    }
}
