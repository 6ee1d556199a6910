// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.View.Defined.Expandable;

public interface ExpandListener {
    void onAnimationStart();

    void onAnimationEnd();

    void onPreOpen();

    void onPreClose();

    void onOpened();

    void onClosed();
}
