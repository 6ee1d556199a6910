// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.View.Image;

/** Told when the ad page has loaded. */
public interface WebFinishListener {
    void onWebFinished();
}
