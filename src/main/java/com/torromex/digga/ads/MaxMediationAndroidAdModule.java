/*
 * Adapts AppLovin MAX interstitial and rewarded ads to the game's AdvertisementModule. initialize
 * must run before any show or availability call; it creates both ads, attaches the listeners and
 * starts loading. A show call stores its AdvertisementCallback and ad type in shared fields. The
 * listeners deliver onSuccess or onCancel to that callback and clear it. They also report
 * completions and errors to the inherited listeners and reload the ad. Failed loads are retried
 * after three seconds.
 */
package com.torromex.digga.ads;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.torromex.digga.model.advertisement.AdType;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.advertisement.AdvertisementModule;
import com.torromex.digga.model.advertisement.AdvertisementPlatform;
import com.torromex.digga.model.core.configuration.MaxMediationAdData;

public class MaxMediationAndroidAdModule extends AdvertisementModule<MaxMediationAdData> {

	private static final String LOG_TAG = MaxMediationAndroidAdModule.class.getSimpleName();

	private AdvertisementCallback callback;
	/**
	 * Type of the latest show request. Both ads share one callback field, so a load failure
	 * cancels the callback only when its ad type matches this one.
	 */
	private AdType callbackType;

	private MaxInterstitialAd interstitialAd;
	private MaxRewardedAd rewardedAd;
	private MaxMediationAdData data;
	private Activity activity;

	public MaxMediationAndroidAdModule(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void initialize(MaxMediationAdData data) {
		this.data = data;

		interstitialAd = new MaxInterstitialAd(data.getInterstitialUnitId(), activity);
		interstitialAd.setListener(interstitialListener);
		interstitialAd.loadAd();

		rewardedAd = MaxRewardedAd.getInstance(data.getRewardedUnitId(), activity);
		rewardedAd.setListener(rewardedListener);
		rewardedAd.loadAd();
	}

	@Override
	public void showRewardedAd(AdvertisementCallback callback) {
		this.callback = callback;
		this.callbackType = AdType.REWARDED;

		// When the ad is not ready, onNoAds is reported but the callback stays stored, so a later
		// listener event can still reach it.
		if (rewardedAd == null || !rewardedAd.isReady()) {
			callback.onNoAds();
			return;
		}

		rewardedAd.showAd();
	}

	@Override
	public void showInterstitialAd(AdvertisementCallback callback) {
		this.callback = callback;
		this.callbackType = AdType.INTERSTITIAL;

		if (interstitialAd == null || !interstitialAd.isReady()) {
			callback.onNoAds();
			return;
		}

		interstitialAd.showAd();
	}

	@Override
	public MaxMediationAdData getData() {
		return data;
	}

	@Override
	public AdvertisementPlatform getPlatform() {
		return AdvertisementPlatform.MAX_MEDIATION;
	}

	@Override
	public boolean isAvailableAsRewarded() {
		// Needs initialize to have run first, since rewardedAd is null until then.
		return rewardedAd.isReady();
	}

	@Override
	public boolean isAvailableAsInterstitial() {
		return interstitialAd.isReady();
	}

	private MaxAdListener interstitialListener = new MaxAdListener() {
		@Override
		public void onAdLoaded(MaxAd ad) {

		}

		@Override
		public void onAdDisplayed(MaxAd ad) {

		}

		@Override
		public void onAdHidden(MaxAd ad) {
			// Closing an interstitial counts as success for the caller.
			if (callback != null) {
				callback.onSuccess();
				callback = null;
			}

			completionListener.onAdsComplete(getPlatform().name, AdType.INTERSTITIAL);
			interstitialAd.loadAd();
		}

		@Override
		public void onAdClicked(MaxAd ad) {

		}

		@Override
		public void onAdLoadFailed(String adUnitId, MaxError error) {
			if (callback != null && callbackType == AdType.INTERSTITIAL) {
				callback.onCancel();
				callback = null;
			}

			errorListener.onAdsError(getPlatform().name, AdType.INTERSTITIAL, error.getCode(), "Failed to load ad");
			// new Handler() binds to the calling thread's Looper, so the reload runs there after
			// 3000 ms.
			new Handler().postDelayed(() -> interstitialAd.loadAd(), 3000);
		}

		@Override
		public void onAdDisplayFailed(MaxAd ad, MaxError error) {
			if (callback != null) {
				callback.onCancel();
				callback = null;
			}

			errorListener.onAdsError(getPlatform().name, AdType.INTERSTITIAL, error.getCode(), "Failed to display ad");
			// Unlike a load failure, a display failure reloads at once without a delay.
			interstitialAd.loadAd();
		}
	};

	private MaxRewardedAdListener rewardedListener = new MaxRewardedAdListener() {

		@Override
		public void onRewardedVideoStarted(MaxAd ad) {

		}

		@Override
		public void onRewardedVideoCompleted(MaxAd ad) {
			// Whichever of this and onUserRewarded runs first delivers onSuccess; the other finds
			// the callback already null and only reports completion, or does nothing.
			if (callback != null) {
				callback.onSuccess();
				callback = null;
			}

			completionListener.onAdsComplete(getPlatform().name, AdType.REWARDED);
		}

		@Override
		public void onUserRewarded(MaxAd ad, MaxReward reward) {
			if (callback != null) {
				callback.onSuccess();
				callback = null;
			}

		}

		@Override
		public void onAdLoaded(MaxAd ad) {

		}

		@Override
		public void onAdDisplayed(MaxAd ad) {

		}

		@Override
		public void onAdHidden(MaxAd ad) {
			// A callback still set here means neither reward event ran before the ad closed, so
			// the caller sees a cancel.
			if (callback != null) {
				callback.onCancel();
				callback = null;
			}

			rewardedAd.loadAd();
		}

		@Override
		public void onAdClicked(MaxAd ad) {

		}

		@Override
		public void onAdLoadFailed(String adUnitId, MaxError error) {
			if (callback != null && callbackType == AdType.REWARDED) {
				callback.onCancel();
				callback = null;
			}

			errorListener.onAdsError(getPlatform().name, AdType.REWARDED, error.getCode(), "Failed to load ad");
			// Same retry as for interstitials: the load is posted again after 3000 ms on the
			// calling thread's Looper.
			new Handler().postDelayed(() -> rewardedAd.loadAd(), 3000);
		}

		@Override
		public void onAdDisplayFailed(MaxAd ad, MaxError error) {
			if (callback != null) {
				callback.onCancel();
				callback = null;
			}

			errorListener.onAdsError(getPlatform().name, AdType.REWARDED, error.getCode(), "Failed to display ad");
			rewardedAd.loadAd();
		}
	};
}
