/*
 * Platform-specific analytics keys and a build string read from JSON. Each key getter checks the
 * libGDX application type on every call, returning the iOS value on iOS and the Android value
 * elsewhere.
 */
package com.torromex.digga.model.core.configuration;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GameAnalyticsData {

	@JsonProperty("secret_key_and")
	private String secretKeyAnd;
	@JsonProperty("secret_key_ios")
	private String secretKeyIos;
	@JsonProperty("game_key_and")
	private String gameKeyAnd;
	@JsonProperty("game_key_ios")
	private String gameKeyIos;
	@JsonProperty("build")
	private String build;

	public GameAnalyticsData() {
	}

	public String getBuild() {
		return build;
	}

	/**
	 * Needs Gdx.app initialized, and a key missing from the JSON comes back as null.
	 */
	public String getSecretKey() {
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			return secretKeyIos;
		}
		return secretKeyAnd;
	}

	public String getGameKey() {
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			return gameKeyIos;
		}
		return gameKeyAnd;
	}
}
