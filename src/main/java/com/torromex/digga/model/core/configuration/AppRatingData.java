/*
 * Jackson-mapped thresholds for app rating: minimum session count, minimum session length and
 * required total playtime, all returned exactly as stored with no unit scaling.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AppRatingData {

	@JsonProperty("min_session_quantity")
	int minSessionQuantity;
	@JsonProperty("min_session_length")
	long minSessionLength;
	@JsonProperty("required_total_playtime")
	long requiredTotalPlaytime;

	public AppRatingData() {
	}
	
	public long getMinSessionLength() {
		return minSessionLength;
	}

	public int getMinSessionQuantity() {
		return minSessionQuantity;
	}

	public long getRequiredTotalPlaytime() {
		return requiredTotalPlaytime;
	}
}
