/*
 * Pet feature settings read by Jackson: chest timings, a minimum and maximum same-slot
 * coefficient, and the km at which pets unlock.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PetSettings {

    /**
     * These four fields are package-private rather than private. Jackson binds them through the
     * annotations either way, and code in the same package can read them without the getters.
     */
    @JsonProperty("free_chest_interval")
    float freeChestInterval;

    @JsonProperty("same_slot_coef_min")
    float sameSlotCoefMin;

    @JsonProperty("same_slot_coef_max")
    float sameSlotCoefMax;

    @JsonProperty("unlock_km")
    long unlockKm;

    /**
     * Private, like extraChestTime below, so these two are reachable only through their getters.
     */
    @JsonProperty("welcome_chest_time")
    private float welcomeChestTime;

    @JsonProperty("extra_chest_time")
    private float extraChestTime;

    public float getFreeChestInterval() {
        return freeChestInterval;
    }

    public float getExtraChestTime() {
        return extraChestTime;
    }

    public float getSameSlotCoefMin() {
        return sameSlotCoefMin;
    }

    public float getSameSlotCoefMax() {
        return sameSlotCoefMax;
    }

    public long getUnlockKm() {
        return unlockKm;
    }

    public float getWelcomeChestTime() {
        return welcomeChestTime;
    }
}
