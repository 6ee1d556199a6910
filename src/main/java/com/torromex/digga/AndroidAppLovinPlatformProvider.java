/*
 * Adapts the AppLovin SDK to the app's ad-provider interface. It runs in one of two modes: an
 * incentivized interstitial preloaded with a bounded number of retries, or a plain interstitial
 * dialog. enable must run first, because it creates the ad object that the availability check and
 * show use. showInterstitial stores the success and failure runnables, and the playback and
 * display listeners later take them out. isPlaying turns away a second show while one is running.
 */
package com.torromex.digga;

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
import com.torromex.digga.model.appLovin.IAppLovinPlatformProvider;
import com.torromex.digga.model.appLovin.IAppLovinProviderListener;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Map;

public class AndroidAppLovinPlatformProvider implements IAppLovinPlatformProvider {
    private static final String LOG_TAG = AndroidAppLovinPlatformProvider.class.getSimpleName();

    /**
     * Caps how many failed preloads in a row trigger another attempt. With 3, after the third
     * failure retrying stops until the next availability check resets the count.
     */
    private static final int MAX_PRELOAD_COUNT = 3;

    private Context context;
    private AppLovinIncentivizedInterstitial incent;
    private AppLovinInterstitialAdDialog dialog;
    /**
     * Picks which ad object is used; a given mode only creates its own object, leaving the other
     * null.
     */
    private boolean rewardedVideoEnabled;
    private IAppLovinProviderListener listener;
    /**
     * Set when a show starts and cleared by playback end or by the ad being hidden.
     */
    private boolean isPlaying;
    private Runnable succeedPlaybackCallback;
    private Runnable cancelledPlaybackCallback;
    //Позволяет несколько раз подряд пытаться загрузить видео
    private int preloadTryCount = 0;

    AndroidAppLovinPlatformProvider(Context context) {
        this.context = context;
    }

    @Override
    public void setProviderListener(IAppLovinProviderListener listener) {
        this.listener = listener;
    }

    @Override
    public void enable(boolean rewardedVideoEnabled) {
        this.rewardedVideoEnabled = rewardedVideoEnabled;
        this.enable();
    }

    private void enable() {
        if (this.rewardedVideoEnabled) {
            if (incent == null) {
                incent = AppLovinIncentivizedInterstitial.create(context);
            }

            // No preload is needed when an ad is already loaded.
            if(incent.isAdReadyToDisplay()) {
                return;
            }

            preload();
        } else {
            // The display listener is attached here because in dialog mode no playback listener is
            // involved.
            dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this.context), context);
            dialog.setAdDisplayListener(displayListener);
        }
    }

    private void preload() {
        // Every preload path goes through this check: failure retries, the reload after playback
        // and the reset in isInterstitialAvailable.
        if(preloadTryCount < MAX_PRELOAD_COUNT) {
            incent.preload(loadListener);
        }
    }

    @Override
    public boolean isInterstitialAvailable() {
        // Example: three failed preloads leave the count at 3 and stop retrying; the next check
        // with no ad ready resets it to 0 and preloads again, which allows up to three more
        // attempts. The return value reflects readiness before that new preload finishes.
        if (rewardedVideoEnabled && !incent.isAdReadyToDisplay() && preloadTryCount >= MAX_PRELOAD_COUNT) {
            preloadTryCount = 0;
            preload();
        }
        return rewardedVideoEnabled ? incent.isAdReadyToDisplay() : dialog.isAdReadyToDisplay();
    }

    @Override
    public void showInterstitial(Runnable onSuccess, Runnable onFail, final boolean withReward) {
        // The availability check here may itself start a preload.
        if (!isInterstitialAvailable() || isPlaying) {
            DelegateHelper.run(onFail);
        } else {
            isPlaying = true;
            // Reward and onSuccess are deferred until playback ends fully or the ad hides; a video
            // closed early runs onFail instead. The wrapper is cleared before running so it fires
            // at most once.
            succeedPlaybackCallback = new Runnable() {
                @Override
                public void run() {
                    if (listener != null && withReward) {
                        listener.onUserRewardVerified();
                    }

                    DelegateHelper.run(onSuccess);
                }
            };
            // The failure runnable is stored as given; only the playback-ended listener runs it.
            cancelledPlaybackCallback = onFail;

            if (rewardedVideoEnabled) {
                // The reward listener's methods do nothing, so the reward comes only through the
                // succeed wrapper.
                incent.show(context, rewardListener, playbackListener, displayListener);
            } else {
                dialog.show();
            }
        }
    }

    private AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            // A loaded ad clears the failure count, so later failures get a full set of retries.
            preloadTryCount = 0;
        }

        @Override
        public void failedToReceiveAd(int i) {
            // Each failure counts once and retries at once until the cap is reached.
            preloadTryCount++;
            preload();
        }
    };

    /**
     * Every method is left empty; reward handling happens in showInterstitial's succeed wrapper.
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
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
            // Starts loading the next ad right away, still limited by the retry cap.
            preload();

            isPlaying = false;
            // The fields are cleared before the callback runs, so a re-entrant show from the
            // callback can set a new one.
            Runnable callback = b ? succeedPlaybackCallback : cancelledPlaybackCallback;
            succeedPlaybackCallback = null;
            cancelledPlaybackCallback = null;
            DelegateHelper.run(callback);
        }
    };

    private AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {

        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            // In dialog mode this is the only listener that clears isPlaying; after playbackEnded
            // has already taken the callbacks, the field is null here.
            isPlaying = false;
            Runnable callback = succeedPlaybackCallback;
            succeedPlaybackCallback = null;
            DelegateHelper.run(callback);
        }
    };
}
