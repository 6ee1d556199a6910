// Stand-in for Google Play services (ads) (no registry serves it): only the members this project calls.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/** The rewarded video: no ad network answers here, so it never loads. */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
