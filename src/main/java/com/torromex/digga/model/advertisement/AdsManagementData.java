/*
 * Remote ad settings read from JSON: a mediation flag per OS, per-country weight tables for
 * rewarded and interstitial ads, and a set of extra platforms switched on. Each weight table maps
 * a lowercase country code, or "default", to a map from lowercase platform name to an integer
 * weight.
 */
package com.torromex.digga.model.advertisement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdsManagementData {
    private final static String DEFAULT_VALUES_KEY = "default";

    @JsonProperty("mediation_enabled_android")
    boolean isAndroidMediationEnabled;
    @JsonProperty("mediation_enabled_ios")
    boolean isIosMediationEnabled;

    @JsonProperty("rewarded_distribution")
    Map<String, Map<String, Integer>> distribution;

    @JsonProperty("interstitial_distribution")
    Map<String, Map<String, Integer>> interstitialDistribution;

    @JsonProperty("enabled_platforms")
    Map<String, Boolean> enabledPlatforms;

    public boolean isAndroidMediationEnabled() {
        return isAndroidMediationEnabled;
    }

    public boolean isIosMediationEnabled() {
        return isIosMediationEnabled;
    }

    /**
     * Looks up the lowercased country, so "US" reads the "us" table. A null or unlisted country
     * falls back to the "default" table.
     */
    public Map<String, Integer> getRewardedDistribution(String country) {
        if (country == null || !distribution.containsKey(country.toLowerCase())) {
            return distribution.get(DEFAULT_VALUES_KEY);
        } else {
            return distribution.get(country.toLowerCase());
        }
    }

    public Map<String, Integer> getInterstitialDistribution(String country) {
        if (country == null || !interstitialDistribution.containsKey(country.toLowerCase())) {
            return interstitialDistribution.get(DEFAULT_VALUES_KEY);
        } else {
            return interstitialDistribution.get(country.toLowerCase());
        }
    }

    /**
     * Reads the rewarded table only; interstitial weights have no default accessor.
     */
    public Map<String, Integer> getDefaultDistribution() {
        return distribution.get(DEFAULT_VALUES_KEY);
    }

    public Map<String, Boolean> getEnabledPlatforms() {
        return enabledPlatforms;
    }
}
