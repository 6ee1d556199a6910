/*
 * Wraps the Facebook Audience Network rewarded video as an ad module with a cooldown between ads.
 * initialize and reloadAd create and load a fresh ad object on the UI thread; showRewardedAd shows
 * a loaded ad and keeps the caller's callback, or answers onNoAds and starts a new load. On
 * completion the listener stores a release time in libGDX preferences, starts a reload that is
 * skipped while that time lies ahead, and on the game thread reports success to the callback and
 * the completion listener. On error it reports to both and destroys the ad.
 */
package com.torromex.digga.ads;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.torromex.digga.model.advertisement.AdType;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.advertisement.AdvertisementModule;
import com.torromex.digga.model.advertisement.AdvertisementPlatform;
import com.torromex.digga.model.core.configuration.FacebookAdData;

public class FacebookAndroidAdModule extends AdvertisementModule<FacebookAdData> {

    final static String TAG = FacebookAndroidAdModule.class.getSimpleName();
    /**
     * Preferences file and key holding the epoch-millisecond time before which no new ad is
     * loaded; flushed, so it outlasts the app session.
     */
    private static final String PREFS_PATH = "fb_ad_module";
    private static final String PREFS_DATE_KEY = "available_in";
    /**
     * Platform name given to the base listeners, in place of getPlatform().name.
     */
    private static final String FB_ADS_PLATFORM = "Facebook";

    private Activity context;
    private FacebookAdData adData;
    private RewardedVideoAd rewardedVideoAd;

    AdvertisementCallback callback;
    private RewardedVideoAdListener adListener;

    public FacebookAndroidAdModule(Activity context) {
        this.context = context;
        this.adListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Gdx.app.error(
                        TAG,
                        String.format(
                                "Rewarded video ad failed to load: %s — %s",
                                adError.getErrorCode(),
                                adError.getErrorMessage()
                        )
                );
                // Reporting is posted to the libGDX render thread, and the callback is cleared
                // there so it gets a single outcome.
                Gdx.app.postRunnable(() -> {
                    if (callback != null) {
                        callback.onError(adError.getErrorCode(), adError.getErrorMessage());
                    }
                    errorListener.onAdsError(
                            FB_ADS_PLATFORM, AdType.REWARDED,
                            adError.getErrorCode(),
                            adError.getErrorMessage()
                    );
                    callback = null;
                });
                // After an error the ad is destroyed but not reloaded. A new load starts on
                // initialize or on a showRewardedAd call that finds no ad.
                resetAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onRewardedVideoCompleted() {
                // The cooldown is written before reloadAd, so that reload sees it and stops after
                // destroying the used ad.
                applyRestriction();
                reloadAd();
                Gdx.app.postRunnable(() -> {
                    if (callback == null) return;
                    // Copies the field to a local and clears it before calling out, so the
                    // callback fires once and a show started from inside onSuccess keeps its own
                    // callback.
                    final AdvertisementCallback callback = FacebookAndroidAdModule.this.callback;
                    FacebookAndroidAdModule.this.callback = null;
                    onAdsComplete();
                    callback.onSuccess();
                });
            }

            @Override
            public void onRewardedVideoClosed() {

            }
        };
    }

    @Override
    public FacebookAdData getData() {
        return adData;
    }

    @Override
    public AdvertisementPlatform getPlatform() {
        return AdvertisementPlatform.FACEBOOK;
    }

    @Override
    public boolean isAvailableAsRewarded() {
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public void initialize(FacebookAdData data) {
        this.adData = data;
        reloadAd();
    }

    @Override
    public void showRewardedAd(AdvertisementCallback callback) {
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            // Only a loaded ad is shown; the else branch starts a load so a later call may find
            // one.
            rewardedVideoAd.show();
            this.callback = callback;
        } else {
            callback.onNoAds();
            reloadAd();
        }
    }

    // Blocks loading of new ads until the restriction interval (in seconds) has passed
    void applyRestriction() {
        Preferences preferences = Gdx.app.getPreferences(PREFS_PATH);
        // Seconds times 1000L gives milliseconds in long arithmetic: an interval of 60 puts the
        // release time 60000 ms ahead, and until then every reloadAd stops after destroying the
        // ad, so showRewardedAd answers onNoAds. An interval of 0 never blocks.
        long releaseTime = System.currentTimeMillis() + adData.getRestrictionInterval() * 1000L;
        preferences
                .putLong(PREFS_DATE_KEY, releaseTime)
                .flush();
    }

    private boolean isRestricted() {
        Preferences preferences = Gdx.app.getPreferences(PREFS_PATH);
        // With no stored value the default 0 is never in the future, so loading is allowed.
        return preferences.getLong(PREFS_DATE_KEY, 0) > System.currentTimeMillis();
    }

    void onAdsComplete() {
        completionListener.onAdsComplete(FB_ADS_PLATFORM, AdType.REWARDED);
    }

    void reloadAd() {
        resetAd();
        // The existing ad is destroyed even when restricted, so isAvailableAsRewarded stays false
        // through the cooldown.
        if (isRestricted()) return;
        context.runOnUiThread(() -> {
            // Creation locks on the module as resetAd does, so destroying and replacing the ad
            // object do not interleave.
            synchronized (FacebookAndroidAdModule.this) {
                rewardedVideoAd = new RewardedVideoAd(context, adData.getRewardedPlacementId());
                rewardedVideoAd.setAdListener(adListener);
                rewardedVideoAd.loadAd();
            }
        });
    }

    void resetAd() {
        // Does nothing without an ad; otherwise destroys it and nulls the field so availability
        // checks report false.
        if (rewardedVideoAd == null) return;
        synchronized (FacebookAndroidAdModule.this) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    public boolean isAvailableAsInterstitial() {
        return false;
    }

    @Override
    public void showInterstitialAd(AdvertisementCallback callback) {
        callback.onNoAds();
    }
}
