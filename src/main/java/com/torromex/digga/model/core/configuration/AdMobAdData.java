/*
 * Holds AdMob application and placement IDs for Android and iOS read from JSON, and picks one at
 * call time from the running libGDX platform type. Any platform that is not iOS gets the Android
 * values. When debug_enabled is set, the placement getters return fixed string literals held in
 * code instead of the configured IDs.
 */
package com.torromex.digga.model.core.configuration;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.advertisement.IAdData;

public class AdMobAdData implements IAdData {

	@JsonProperty("application_id_and")
	private String applicationIdAnd;
	@JsonProperty("application_id_ios")
	private String applicationIdIos;
	@JsonProperty("rewarded_placement_id_and")
	private String rewardedPlacementIdAnd;
	@JsonProperty("rewarded_placement_id_ios")
	private String rewardedPlacementIdIos;
	@JsonProperty("interstitial_placement_id_and")
	private String interstitialPlacementIdAnd;
	@JsonProperty("interstitial_placement_id_ios")
	private String interstitialPlacementIdIos;

	@JsonProperty("debug_enabled")
	private boolean isDebugEnaled;


	/**
	 * Gdx.app must already be set up, since the platform is checked on every call rather than
	 * cached.
	 */
	public String getRewardedPlacementId() {
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			return selectRewardedIosPlacementId();
		}
		return selectRewardedAndroidPlacementId();
	}

	public String getInterstitialPlacementId() {
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			return selectInterstitialIosPlacementId();
		}
		return selectInterstitialAndroidPlacementId();
	}

	public String getApplicationId() {
		// The application ID ignores debug_enabled, unlike the rewarded and interstitial placement
		// getters.
		return Gdx.app.getType() == Application.ApplicationType.iOS ? applicationIdIos : applicationIdAnd;
	}

	private String selectRewardedIosPlacementId() {
		return isDebugEnaled ? "ca-app-pub-3940256099942544/1712485313" : rewardedPlacementIdIos;
	}

	private String selectRewardedAndroidPlacementId() {
		return isDebugEnaled ? "ca-app-pub-3940256099942544/5224354917" : rewardedPlacementIdAnd;
	}

	private String selectInterstitialIosPlacementId() {
		return isDebugEnaled ? "ca-app-pub-3940256099942544/4411468910" : interstitialPlacementIdIos;
	}

	private String selectInterstitialAndroidPlacementId() {
		return isDebugEnaled ? "ca-app-pub-3940256099942544/1033173712" : interstitialPlacementIdAnd;
	}
}
