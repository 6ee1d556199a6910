/*
 * Wraps AppLovin as a rewarded-ad module that, per a configuration flag, shows either incentivized
 * videos or plain interstitial dialogs. initialize saves the data and builds the chosen ad object;
 * for videos it preloads through loadListener, which retries failures up to a cap that isAdReady
 * can reset. showRewardedAd checks readiness and the isPlaying guard, stores a success and a
 * cancel runnable, then shows the ad. The playback and display listeners pick one runnable, clear
 * the stored ones and run it, which informs the caller's callback and the base completion or error
 * listener.
 */
package com.torromex.digga.ads;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.torromex.digga.model.advertisement.AdType;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.advertisement.AdvertisementModule;
import com.torromex.digga.model.advertisement.AdvertisementPlatform;
import com.torromex.digga.model.core.configuration.AppLovinAdData;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Map;

/**
 * Shows either rewarded videos (incent) or plain interstitials (dialog), chosen by
 * data.isRewardedVideosEnabled(). enable, isAdReady and showRewardedAd must all use that same
 * flag to pick the object.
 */
public class AppLovinAndroidAdModule extends AdvertisementModule<AppLovinAdData> {

    private static final String LOG_TAG = AppLovinAndroidAdModule.class.getSimpleName();
    /**
     * Cap on back-to-back failed preloads; preload makes no request once preloadTryCount reaches
     * it.
     */
    private static final int MAX_PRELOAD_COUNT = 3;

    private Context context;

    private AppLovinIncentivizedInterstitial incent;
    private AppLovinInterstitialAdDialog dialog;
    private AppLovinAdData data;
    /**
     * Set when a show starts and cleared by playback end or hide; while true, showRewardedAd
     * answers onNoAds.
     */
    private boolean isPlaying;
    /**
     * Run when the shown ad counts as watched; the listeners null it before running it so it fires
     * at most once per show.
     */
    private Runnable succeedPlaybackCallback;
    private Runnable cancelledPlaybackCallback;

    /**
     * Consecutive failed preloads, reset to zero by a received ad and by isAdReady.
     */
    private int preloadTryCount = 0;

    private AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            preloadTryCount = 0;
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            // Each failure retries at once. With a limit of 3, after three failures in a row
            // preload stops making requests until isAdReady resets the count.
            preloadTryCount++;
            preload();
        }
    };

    /**
     * Every reward event is ignored; the outcome comes only from playback and display events.
     */
    private AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map map) {
        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        }
    };

    private AppLovinAdVideoPlaybackListener playbackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            preload();
            isPlaying = false;
            // A full watch picks success, anything else cancel. preload runs first so the next
            // video starts loading, and both fields are cleared before running so the hide that
            // follows cannot run the success runnable again.
            Runnable runnable = fullyWatched ? succeedPlaybackCallback : cancelledPlaybackCallback;
            succeedPlaybackCallback = null;
            cancelledPlaybackCallback = null;
            DelegateHelper.run(runnable);
        }
    };

    private AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {

        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            // Hiding counts as success: the interstitial dialog, or a rewarded ad without a video
            // (after a video, its playback end has already cleared both callbacks).
            // cancelledPlaybackCallback is left in place until the next show replaces it.
            isPlaying = false;
            Runnable runnable = succeedPlaybackCallback;
            succeedPlaybackCallback = null;
            DelegateHelper.run(runnable);
        }
    };

    public AppLovinAndroidAdModule(Context context) {
        this.context = context;
    }

    private void enable() {
        if (data.isRewardedVideosEnabled()) {
            // The incentivized object is created once and reused; a later enable only preloads
            // when no ad is ready.
            if (incent == null) {
                incent = AppLovinIncentivizedInterstitial.create(context);
            }
            if (!incent.isAdReadyToDisplay()) {
                preload();
            }
        } else {
            // The dialog is rebuilt on each enable and gets only the display listener, so its
            // outcome always comes from adHidden.
            dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
            dialog.setAdDisplayListener(displayListener);
        }
    }

    private void preload() {
        if (preloadTryCount >= MAX_PRELOAD_COUNT) {
            return;
        }
        incent.preload(loadListener);
    }

    private boolean isAdReady() {
        if (data.isRewardedVideosEnabled()) {
            // Once the retry cap is hit with no ad, asking for readiness resets the count and
            // starts a fresh preload, but still answers from the current state. Example: three
            // failures stop retries; the next isAvailableAsRewarded call sets the count to 0,
            // requests again and returns false until that load succeeds.
            if (!incent.isAdReadyToDisplay() && preloadTryCount >= MAX_PRELOAD_COUNT) {
                preloadTryCount = 0;
                preload();
            }
            return incent.isAdReadyToDisplay();
        } else {
            return dialog.isAdReadyToDisplay();
        }
    }

    @Override
    public AppLovinAdData getData() {
        return data;
    }

    @Override
    public AdvertisementPlatform getPlatform() {
        return AdvertisementPlatform.APPLOVIN;
    }

    @Override
    public boolean isAvailableAsRewarded() {
        return isAdReady();
    }

    @Override
    public void initialize(AppLovinAdData data) {
        this.data = data;
        enable();
    }

    @Override
    public void showRewardedAd(AdvertisementCallback callback) {
        // isAdReady may restart preloading as a side effect. A second call while an ad plays gets
        // onNoAds and leaves the first call's runnables in place.
        if (isAdReady() && !isPlaying) {
            isPlaying = true;
            succeedPlaybackCallback = () -> {
                if (callback != null){
                    callback.onSuccess();
                }
                completionListener.onAdsComplete(getPlatform().name, AdType.REWARDED);
            };
            cancelledPlaybackCallback = () -> {
                if (callback != null){
                    callback.onCancel();
                }
                // -1 marks a video not fully watched rather than an SDK error code.
                errorListener.onAdsError(getPlatform().name, AdType.REWARDED, -1, "Video wasn't fully watched");
            };
            if (data.isRewardedVideosEnabled()) {
                incent.show(context, rewardListener, playbackListener, displayListener);
            } else {
                dialog.show();
            }
        } else {
            if (callback != null){
                callback.onNoAds();
            }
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
