/*
 * Platform side driven by the manager: enable ads, register the reward listener, show an
 * interstitial with callbacks, check readiness.
 */
package com.torromex.digga.model.appLovin;

public interface IAppLovinPlatformProvider {

    void enable(boolean rewarded);

    void setProviderListener(IAppLovinProviderListener listener);

    void showInterstitial(Runnable showListener, Runnable closeListener, boolean withLoader);

    boolean isInterstitialAvailable();
}
