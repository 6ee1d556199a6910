// Stand-in for the Facebook Audience Network SDK (no registry serves it): only the members this project calls.
package com.facebook.ads;

import android.content.Context;

/** A rewarded video unit: no ad network answers here, so it never loads. */
public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
