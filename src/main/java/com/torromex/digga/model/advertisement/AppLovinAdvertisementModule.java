/*
 * Adapts an AppLovin platform provider to the advertisement module contract and shows
 * interstitials only. showAdvertisement checks availability first and reports no ads
 * synchronously. Otherwise it hands the provider success and failure callbacks, which are posted
 * back to the libGDX application thread before they notify the caller. After each successful ad,
 * the completion listener receives the platform name.
 */
package com.torromex.digga.model.advertisement;

import com.badlogic.gdx.Gdx;
import com.torromex.digga.model.appLovin.AppLovinAdData;
import com.torromex.digga.model.appLovin.IAppLovinPlatformProvider;

public class AppLovinAdvertisementModule implements IAdvertisementModule {
    private static final String APPLOVIN_ADS_PLATFORM = "AppLovin";

    private IAppLovinPlatformProvider provider;
    private AppLovinAdData data;
    /**
     * Both listeners start as the logging defaults, so no setup is needed before showing ads.
     */
    private CompletionListener completionListener = CompletionListener.CAP;
    private ErrorListener errorListener = ErrorListener.CAP;

    /**
     * A null provider is rejected here, so later calls use the provider without checks.
     */
    public AppLovinAdvertisementModule(IAppLovinPlatformProvider platformProvider){
        if(platformProvider == null){
            throw new IllegalArgumentException("AppLovin platform provider can not be null!");
        }
        this.provider = platformProvider;
    }

    @Override
    public void showAdvertisement(AdvertisementCallback callback) {
        if (!provider.isInterstitialAvailable()) {
            if (callback != null) {
                callback.onNoAds();
            }
        } else {
            // Both callbacks go through postRunnable, so caller code runs on the application
            // thread whichever thread the provider calls back from.
            provider.showInterstitial(
                    () -> Gdx.app.postRunnable(() -> {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        completionListener.onAdsComplete(APPLOVIN_ADS_PLATFORM);
                    }),

                    () -> Gdx.app.postRunnable(() -> {
                        if (callback != null) {
                            callback.onError(-1, "Unknown AppLovin fail");
                        }
                    }),
                    false);
        }
    }

    @Override
    public void setCompletionListener(CompletionListener completionListener) {
        // No null check is made here, and the success path calls this listener directly.
        this.completionListener = completionListener;
    }

    @Override
    public void initialize(IAdData data) {
        // Throws ClassCastException for data that is not AppLovinAdData. getData returns null
        // until this runs.
        this.data = (AppLovinAdData)data;
    }

    @Override
    public AdvertisementPlatform getPlatform() {
        return AdvertisementPlatform.APPLOVIN;
    }

    @Override
    public IAdData getData() {
        return this.data;
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }
}
