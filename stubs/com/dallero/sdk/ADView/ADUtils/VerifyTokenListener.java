// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.ADView.ADUtils;

/** Told whether the ad server accepted the publisher token. */
public interface VerifyTokenListener {
    void onVerified(boolean valid);
}
