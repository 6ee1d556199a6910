// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.ADView.ADUtils;

/** Told whether an ad could be loaded for the ad unit. */
public interface AdLoadListener {
    void onAdLoaded();

    void onAdFailed(String message);
}
