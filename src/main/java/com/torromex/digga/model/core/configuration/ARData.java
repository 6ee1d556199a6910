/*
 * Jackson-bound settings block holding an enabled flag, three timing values and a crystal amount
 * as a BBNumber, with unknown JSON keys ignored.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ARData {
	@JsonProperty("enabled")
	private boolean enabled;
	@JsonProperty("time_to_first")
	private long timeToFirst;
	@JsonProperty("time_between")
	private long timeBetween;
	@JsonProperty("appearance_interval")
	private long appearanceInterval;
	@JsonProperty("crystals")
	private BBNumber crystals;

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The stored JSON value is kept raw and scaled by 1000 on each read, so time_to_first 30
	 * returns 30000; the other two timing getters do the same.
	 */
	public long getTimeToFirst() {
		return timeToFirst * 1000;
	}

	public long getTimeBetween() {
		return timeBetween * 1000;
	}

	public long getAppearanceInterval() {
		return appearanceInterval * 1000;
	}

	public BBNumber getCrystals() {
		return crystals;
	}
}
