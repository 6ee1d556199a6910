// Stand-in for the AppLovin SDK (no registry serves it): only the members this project calls.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;

/** An interstitial: no ad network answers here, so no ad is ever ready. */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public boolean isAdReadyToDisplay() {
        return false;
    }

    public void show() {
    }
}
