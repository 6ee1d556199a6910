/*
 * Carries the instant bonus settings read by Jackson: an enabled flag, the activation_km threshold
 * and the gift to grant; absent keys leave false, 0 and null.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.game.entities.Gift;

public class InstantBonusData {
    @JsonProperty("is_enabled")
    private boolean isEnabled;

    @JsonProperty("activation_km")
    private long activationKm;

    @JsonProperty("gift")
    private Gift gift;

    public boolean isEnabled() {
        return isEnabled;
    }
    public long getActivationKm() {
        return activationKm;
    }
    /**
     * Returns the value bound from the gift key.
     */
    public Gift getInstantGift() {
        return gift;
    }
}
