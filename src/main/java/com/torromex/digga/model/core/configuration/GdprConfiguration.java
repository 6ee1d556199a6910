/*
 * Carries the GDPR settings that Jackson binds from snake_case keys: the affected country list,
 * three policy URLs, a flag and an interval. Absent keys leave null, false or 0.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GdprConfiguration {
    /**
     * Bound from affected_countries and exposed through getAffectedCountries; it is returned
     * without copying.
     */
    @JsonProperty("affected_countries")
    private List<String> privacyPolicyCountries;
    @JsonProperty("privacy_url")
    private String privacyUrl;
    @JsonProperty("terms_url")
    private String termsUrl;
    @JsonProperty("privacy_partners_url")
    private String privacyPartnersUrl;
    @JsonProperty("applovin_max_gdpr_enabled")
    private boolean applovinMaxGdprEnabled;
    @JsonProperty("gdpr_interval")
    private long gdprInterval;

    public List<String> getAffectedCountries() { return privacyPolicyCountries; }

    public String getPrivacyUrl() { return privacyUrl; }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getPrivacyPartnersUrl() {
        return privacyPartnersUrl;
    }

    public boolean isApplovinMaxGdprEnabled() {
        return applovinMaxGdprEnabled;
    }

    public long getGdprInterval() {
        return gdprInterval;
    }
}
