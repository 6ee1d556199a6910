/*
 * Reads both platform ids from the JSON configuration, ignoring unknown keys, and picks one by the
 * running libGDX application type.
 */
package com.torromex.digga.model.core.configuration;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.advertisement.IAdData;

/**
 * Unity Ads game id chosen per platform.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnityAdData implements IAdData {

	@JsonProperty("app_id_and")
	private String appIdAnd;
	@JsonProperty("app_id_ios")
	private String appIdIos;

	public String getAppID() {
		// Any type other than iOS, desktop included, gets the Android id; a key absent from the
		// JSON leaves its field null.
		return Gdx.app.getType() == Application.ApplicationType.iOS ? appIdIos : appIdAnd;
	}
}
