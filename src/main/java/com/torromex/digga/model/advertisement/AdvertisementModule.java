/*
 * Base for one ad network's integration, typed by its config class. The manager calls initialize
 * with that config, then asks for interstitial or rewarded ads and passes a callback for the
 * outcome. Subclasses can report completions and errors through two protected listeners. These
 * start as CAP loggers, and the manager replaces them with its analytics forwarders through the
 * setters.
 */
package com.torromex.digga.model.advertisement;

import com.badlogic.gdx.Gdx;

public abstract class AdvertisementModule<T extends IAdData> {
    public interface CompletionListener {
        /**
         * A fallback that only logs, so a module whose listener was never set can still report.
         */
        CompletionListener CAP = (platformName, type) -> Gdx.app.log("AdvertisementModule", String.format("Ads complete listener call. Platform is %s", platformName));

        void onAdsComplete(String platformName, AdType type);
    }

    public interface ErrorListener {
        ErrorListener CAP = (platformName, type, code, message) -> Gdx.app.log("AdvertisementModule", String.format("Ads error in %s: %s/%s", platformName, code, message));

        void onAdsError(String platformName, AdType type, long code, String message);
    }

    protected CompletionListener completionListener = CompletionListener.CAP;

    protected ErrorListener errorListener = ErrorListener.CAP;

    public abstract void initialize(T data);

    public abstract void showInterstitialAd(AdvertisementCallback callback);

    public abstract void showRewardedAd(AdvertisementCallback callback);

    public abstract T getData();

    public abstract boolean isAvailableAsInterstitial();

    public abstract boolean isAvailableAsRewarded();

    public abstract AdvertisementPlatform getPlatform();

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }
}
