/*
 * Wraps Unity Ads as a rewarded-ad module. initialize starts the SDK with this module's listener
 * and test mode off. showRewardedAd shows an ad when the SDK is initialized and ready, keeping the
 * caller's callback. The finish event is handled on the libGDX render thread, where the callback
 * is taken once and given an error, cancel or success, success also notifying the completion
 * listener. SDK errors go to the callback and the error listener directly on the thread that
 * reports them.
 */
package com.torromex.digga.ads;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.torromex.digga.model.advertisement.AdType;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.advertisement.AdvertisementModule;
import com.torromex.digga.model.advertisement.AdvertisementPlatform;
import com.torromex.digga.model.core.configuration.UnityAdData;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAndroidAdModule extends AdvertisementModule<UnityAdData> {

    static final String LOG_TAG = UnityAndroidAdModule.class.getSimpleName();
    private static final String UNITY_ADS_PLATFORM = "Unity";
    private static final boolean USE_ZONE = false;

    private Activity activity;

    private UnityAdData data;
    /**
     * Placement id; when null, readiness and show use the SDK's default placement, otherwise this
     * one.
     */
    private String zone;

    /**
     * volatile so a write on one thread, such as the clear in onUnityAdsError, is seen by the
     * runnable posted to the render thread.
     */
    volatile AdvertisementCallback callback;
    private IUnityAdsListener adsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String s) {
            Gdx.app.log(LOG_TAG, "Unity ads ready");
        }

        @Override
        public void onUnityAdsStart(String s) {
            Gdx.app.log(LOG_TAG, "Unity ads started");
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            Gdx.app.postRunnable(() -> {
                // A finish with no waiting callback is ignored; otherwise the callback is taken
                // and cleared before dispatch so it gets one outcome. Only COMPLETED notifies the
                // completion listener; ERROR and SKIPPED reach the callback alone.
                if (callback == null) return;
                final AdvertisementCallback callback = UnityAndroidAdModule.this.callback;
                UnityAndroidAdModule.this.callback = null;
                switch (finishState) {
                    case ERROR:
                        callback.onError(-1, "Ads finish error");
                        break;
                    case SKIPPED:
                        callback.onCancel();
                        break;
                    case COMPLETED:
                        onAdsComplete();
                        callback.onSuccess();
                        break;
                }
            });
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            if (callback != null) {
                // The message joins the error enum's name and the SDK text with a space, and the
                // error listener is told even when no show is waiting.
                callback.onError(-1, unityAdsError.toString() + " " + s);
            }
            errorListener.onAdsError(UNITY_ADS_PLATFORM, AdType.REWARDED, -1, String.format("%s %s", unityAdsError.toString(), s));
            callback = null;
        }
    };

    public UnityAndroidAdModule(Activity activity) {
        this.activity = activity;
    }

    @Override
    public UnityAdData getData() {
        return data;
    }

    @Override
    public AdvertisementPlatform getPlatform() {
        return AdvertisementPlatform.UNITY;
    }

    @Override
    public boolean isAvailableAsRewarded() {
        return isAdsReady();
    }

    @Override
    public void initialize(UnityAdData data) {
        this.data = data;
        UnityAds.initialize(activity, this.data.getAppID(), adsListener, false);
        UnityAds.setDebugMode(false);
        Gdx.app.log(LOG_TAG, UnityAds.getVersion());
    }

    @Override
    public void showRewardedAd(AdvertisementCallback callback) {
        // Both checks come before storing the callback, so a refused call gets onNoAds and leaves
        // any waiting callback untouched.
        if (UnityAds.isInitialized() && isAdsReady()) {
            this.callback = callback;
            showAds();
        } else {
            callback.onNoAds();
        }
    }

    private boolean isAdsReady() {
        // Readiness and show both branch on zone the same way, so the ad checked is the one shown.
        return zone == null
                ? UnityAds.isReady()
                : UnityAds.isReady(zone);
    }

    void onAdsComplete() {
        completionListener.onAdsComplete(UNITY_ADS_PLATFORM, AdType.REWARDED);
    }

    private void showAds() {
        if (zone == null) {
            UnityAds.show(activity);
        } else {
            UnityAds.show(activity, zone);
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
