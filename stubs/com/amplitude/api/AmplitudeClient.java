// Stand-in for the Amplitude analytics SDK (no registry serves it): only the members this project calls.
package com.amplitude.api;

import org.json.JSONObject;

/** Keeps the user id; events and revenue go nowhere. */
public class AmplitudeClient {
    private String userId;

    public void logEvent(String eventType) {
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
    }

    public void logRevenueV2(Revenue revenue) {
    }

    public AmplitudeClient setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
