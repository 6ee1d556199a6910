/*
 * Holds Digital Star settings read from JSON: service and cluster ids, server URL, on/off flags,
 * and local offer data keyed by offer id, which Offer.generateOffer looks up to build each offer.
 */
package com.torromex.digitalStar.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digitalStar.entities.offers.OfferLocalData;

import java.util.Collections;
import java.util.Map;

public class DigitalStarData {

    @JsonProperty("ds_cards_cluster_id")
    private String clusterId;

    @JsonProperty("ds_cards_developer_mode_enabled")
    private boolean developerModeEnabled;

    @JsonProperty("ds_cards_enabled")
    private boolean enabled;

    /**
     * Cache of a read-only view over offerTypesById, filled on first read; it has no JSON name, so
     * it starts null.
     */
    private Map<String, OfferLocalData> immutableOfferTypesById;

    @JsonProperty("ds_cards_offers")
    private Map<String, OfferLocalData> offerTypesById;

    @JsonProperty("ds_cards_service_id")
    private String serviceId;

    @JsonProperty("ds_cards_server_url")
    private String serverUrl;


    public String getClusterId() {
        return clusterId;
    }

    public Map<String, OfferLocalData> getOfferDataById() {
        // The view is built once the offers map exists and is reused afterwards; with no offers an
        // empty map is returned instead of null.
        if (immutableOfferTypesById == null && offerTypesById != null) {
            immutableOfferTypesById = Collections.unmodifiableMap(offerTypesById);
        }
        return immutableOfferTypesById == null ? Collections.<String, OfferLocalData>emptyMap() : immutableOfferTypesById;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
