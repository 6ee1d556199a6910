// Stand-in for Google Analytics (Play services) (no registry serves it): only the members this project calls.
package com.google.android.gms.analytics;

import java.util.Map;

/** No analytics service is reached here: hits are dropped. */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
    }
}
