// Stand-in for the Firebase SDK (no registry serves it): only the members this project calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/** No Firebase service is reached here: events are dropped, the user id and properties kept. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private String userId;
    private final java.util.Map<String, String> userProperties = new java.util.HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    public static class Event {
        public static final String PURCHASE = "purchase";
        public static final String APP_OPEN = "app_open";
    }
}
