/*
 * Wraps the AdMob rewarded-video service as an advertisement module that offers only rewarded ads.
 * initialize starts the SDK, creates the rewarded ad object and attaches the listener on the UI
 * thread, then queues a load. showRewardedAd stores the caller's callback and shows the ad if one
 * is loaded. The listener records whether a reward was granted and, when the ad closes, reports
 * success or cancel to that callback and to the base class's listeners, then requests the next ad.
 * Interstitials are always reported as unavailable.
 */
package com.torromex.digga.ads;

import android.app.Activity;

import com.torromex.digga.model.advertisement.AdType;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.advertisement.AdvertisementModule;
import com.torromex.digga.model.advertisement.AdvertisementPlatform;
import com.torromex.digga.model.core.configuration.AdMobAdData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobAndroidAdModule extends AdvertisementModule<AdMobAdData> {

    /**
     * Activity used to start the SDK and to run all ad-object work on the UI thread.
     */
    private Activity activity;

    /**
     * Callback of the show in progress, set by showRewardedAd and cleared once the close outcome
     * is reported, so a close with no stored callback reports nothing.
     */
    private AdvertisementCallback callback;
    private AdMobAdData data;

    private RewardedVideoAd rewardedVideoAd;
    private RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {

        // Set by onRewarded during the current ad and read on close, where it is reset so the next
        // ad starts unrewarded.
        boolean needReward = false;

        @Override
        public void onRewardedVideoAdLoaded() {
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // A reward before close means success, otherwise cancel with error code -1. The reload
            // below runs even without a callback, so a new ad is requested after every close.
            if (callback != null){
                if (needReward) {
                    callback.onSuccess();
                    completionListener.onAdsComplete(getPlatform().name, AdType.REWARDED);
                } else {
                    callback.onCancel();
                    errorListener.onAdsError(getPlatform().name, AdType.REWARDED, -1, "Video wasn't fully watched");
                }
                needReward = false;
                callback = null;
            }
            loadRewardedVideoAd();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            needReward = true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            // The outcome is reported once, when the ad closes.
        }

        // A load failure cancels any waiting caller without clearing the callback field, and
        // passes the SDK error code to the error listener.
        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            if (callback != null){
                callback.onCancel();
            }
            errorListener.onAdsError(getPlatform().name, AdType.REWARDED, errorCode, "Video failed to load");
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    };

    public AdMobAndroidAdModule(Activity activity) {
        this.activity = activity;
    }

    @Override
    public AdMobAdData getData() {
        return data;
    }

    @Override
    public AdvertisementPlatform getPlatform() {
        return AdvertisementPlatform.ADMOB;
    }

    @Override
    public void initialize(AdMobAdData data) {
        this.data = data;
        MobileAds.initialize(activity, data.getApplicationId());
        // This block and the one posted by loadRewardedVideoAd both go through runOnUiThread in
        // call order, so the ad object exists and has its listener before the first load runs.
        activity.runOnUiThread(() -> {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
        });
        loadRewardedVideoAd();
    }

    @Override
    public boolean isAvailableAsRewarded() {
        return rewardedVideoAd.isLoaded();
    }

    @Override
    public void showRewardedAd(AdvertisementCallback callback) {
        // Stored before posting so the listener can reach it when the ad closes.
        this.callback = callback;
        activity.runOnUiThread(() -> {
            if (rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
            } else {
                if (callback != null){
                    callback.onNoAds();
                }
            }
        });
    }

    private void loadRewardedVideoAd() {
        activity.runOnUiThread(() -> {
            // Skips the request when an ad is already loaded, so repeated calls don't replace a
            // ready ad.
            if (!rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.loadAd(data.getRewardedPlacementId(), new AdRequest.Builder().build());
            }
        });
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
