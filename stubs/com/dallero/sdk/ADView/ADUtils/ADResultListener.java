// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.ADView.ADUtils;

/** Told how a shown ad ended. */
public interface ADResultListener {
    enum ADResult {
        adViewCompletely, adImageClosed, adVideoClosedOnView, adVideoClosedAfterFulView, noAdAvailable, internalError
    }

    void onResult(ADResult result, String data);
}
