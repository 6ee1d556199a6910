/*
 * Facebook ad placement IDs per platform, plus a restriction interval and a debug flag,
 * deserialized by Jackson. Placement getters choose by the libGDX platform type at each call, with
 * any non-iOS platform taking the Android branch.
 */
package com.torromex.digga.model.core.configuration;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.advertisement.IAdData;

public class FacebookAdData implements IAdData {

	@JsonProperty("rewarded_placement_id_and")
	private String rewardedPlacementIdAnd;
	@JsonProperty("rewarded_placement_id_ios")
	private String rewardedPlacementIdIos;
	@JsonProperty("interstitial_placement_id_and")
	private String interstitialPlacementIdAnd;
	@JsonProperty("interstitial_placement_id_ios")
	private String interstitialPlacementIdIos;
	@JsonProperty("restriction_interval")
	private long restrictionInterval;

	@JsonProperty("debug_enabled")
	private boolean debugEnabled;


	public String getRewardedPlacementId() {
		// debug_enabled only matters off iOS: iOS always gets the configured ID, while Android
		// with debug on gets a fixed string literal instead of its configured ID.
		return Gdx.app.getType() == Application.ApplicationType.iOS ?
				rewardedPlacementIdIos :
				debugEnabled ?
						"YOUR_PLACEMENT_ID" :
						rewardedPlacementIdAnd;
	}

	public String getInterstitialPlacementId() {
		return Gdx.app.getType() == Application.ApplicationType.iOS ?
				interstitialPlacementIdIos :
				debugEnabled ?
						"YOUR_PLACEMENT_ID" :
						interstitialPlacementIdAnd;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * Returned raw, without the factor-of-1000 scaling that some other config classes apply.
	 */
	public long getRestrictionInterval() {
		return restrictionInterval;
	}
}
