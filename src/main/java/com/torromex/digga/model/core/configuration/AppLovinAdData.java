/*
 * JSON-bound AppLovin setting holding one flag, rewarded_videos_enabled, with a public no-argument
 * constructor for Jackson.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.advertisement.IAdData;

public class AppLovinAdData implements IAdData {

	@JsonProperty("rewarded_videos_enabled")
	boolean rewardedVideosEnabled;

	public AppLovinAdData() {
	}

	public boolean isRewardedVideosEnabled() {
		return rewardedVideosEnabled;
	}
}
