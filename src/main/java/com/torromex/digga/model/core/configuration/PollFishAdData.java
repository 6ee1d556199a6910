/*
 * Holds per-platform API keys and a custom mode flag for an ad integration, filled by Jackson and
 * exposed through IAdData.
 */
package com.torromex.digga.model.core.configuration;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.advertisement.IAdData;

public class PollFishAdData implements IAdData {

    @JsonProperty("api_key_and")
    String apiKeyAnd;

    @JsonProperty("api_key_ios")
    String apiKeyIos;

    @JsonProperty("custom_mode")
    boolean customMode;

    /**
     * iOS returns api_key_ios, and any other application type gets api_key_and. Gdx.app must be
     * initialized first.
     */
    public String getApiKey() {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            return apiKeyIos;
        }
        else {
            return apiKeyAnd;
        }
    }

    public boolean isCustomMode() {
        return customMode;
    }
}
