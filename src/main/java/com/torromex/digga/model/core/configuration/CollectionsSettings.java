/*
 * Jackson-mapped collection settings: an unlock distance value and two mine appearance values. The
 * getters getAppearance and getAppearanceDt drop the mine prefix of their JSON keys.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CollectionsSettings {
	@JsonProperty("unlock_km")
	private long unlockKm;

	@JsonProperty("mine_appearance")
	private long mineAppearance;

	@JsonProperty("mine_appearance_dt")
	private long mineAppearanceDt;

	public CollectionsSettings() {
	}

	public long getUnlockKm() {
		return unlockKm;
	}

	public long getAppearance() {
		return mineAppearance;
	}

	public long getAppearanceDt() {
		return mineAppearanceDt;
	}
}
