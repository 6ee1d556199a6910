/*
 * Subscription configuration read by Jackson. It holds multipliers for drilling, selling and
 * tapping minerals, a booster map, alert bonus crystals with two km lists, per-kind maps for
 * packs, advantage and trial days keyed by ProSubscription.Kind, and a default kind. Every getter
 * returns the stored object itself, so maps and lists are shared with callers.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.ProtectedBigInteger;
import com.torromex.digga.model.shop.entities.ProSubscription;

import java.util.List;
import java.util.Map;

public class SubscriptionData {

    @JsonProperty("drill_power")
    private float drillPower;

    @JsonProperty("sell_minerals_part")
    private float sellMineralsPart;

    @JsonProperty("tap_minerals_multiplier")
    private float tapMineralsMultiplier;

    /**
     * Exposed as getBoostersChange. Jackson converts the JSON object's string keys to Integer.
     */
    @JsonProperty("boosters")
    private Map<Integer, Float> boosters;

    /**
     * Returned as the ProtectedBigInteger itself rather than converted to BBNumber, so callers
     * share this instance.
     */
    @JsonProperty("alert_bonus_crystals")
    private ProtectedBigInteger alertBonusCrystals;

    /**
     * By default, Jackson matches these enum keys against the ProSubscription.Kind constant names
     * and fails on an unknown name. advantage and trial_days are read the same way.
     */
    @JsonProperty("packs")
    private Map<ProSubscription.Kind, Integer> packs;

    @JsonProperty("advantage")
    private Map<ProSubscription.Kind, Float> advantage;

    @JsonProperty("trial_days")
    private Map<ProSubscription.Kind, Integer> trialDays;

    @JsonProperty("default_chosen")
    private ProSubscription.Kind defaultChosen;

    /**
     * Both km lists are read as longs and are null if their keys are absent.
     */
    @JsonProperty("alert_start_at_km")
    private List<Long> alertStartAtKm;

    @JsonProperty("alert_bonus_at_km")
    private List<Long> alertBonusAtKm;

    public float getSellMineralsPart() {
        return sellMineralsPart;
    }

    public float getDrillPower() {
        return drillPower;
    }

    public Map<Integer, Float> getBoostersChange() {
        return boosters;
    }

    public ProtectedBigInteger getAlertBonusCrystals() {
        return alertBonusCrystals;
    }

    public List<Long> getAlertStartAtKm() {
        return alertStartAtKm;
    }

    public List<Long> getAlertBonusAtKm() {
        return alertBonusAtKm;
    }

    public Map<ProSubscription.Kind, Integer> getPacks() {
        return packs;
    }

    public float getTapMineralsMultiplier() {
        return tapMineralsMultiplier;
    }

    public Map<ProSubscription.Kind, Integer> getTrialDays() {
        return trialDays;
    }

    public Map<ProSubscription.Kind, Float> getAdvantage() {
        return advantage;
    }

    public ProSubscription.Kind getDefaultChosen() {
        return defaultChosen;
    }
}
