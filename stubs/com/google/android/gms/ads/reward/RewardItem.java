// Stand-in for Google Play services (ads) (no registry serves it): only the members this project calls.
package com.google.android.gms.ads.reward;

/** The reward of a rewarded video. */
public interface RewardItem {
}
