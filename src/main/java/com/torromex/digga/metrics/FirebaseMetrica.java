/*
 * Logs events to Firebase Analytics for the given activity, turning whitespace in event names into
 * underscores and parameter maps into a flat Bundle.
 */
package com.torromex.digga.metrics;

import android.app.Activity;
import android.os.Bundle;

import com.torromex.utils.delegates.Action;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMetrica implements IMetrica {

    private static final String TAG = "FirebaseMetrica";

    private Activity activity;

    public FirebaseMetrica(Activity activity) {
        this.activity = activity;

    }

    @Override
    public void sendEvent(String eventName, Action<MetricaError> handler) {

        // Every whitespace character becomes an underscore, so "level up" is sent as "level_up".
        String name = eventName.replaceAll("\\s", "_");
        FirebaseAnalytics.getInstance(activity).logEvent(name, null);
    }

    @Override
    public void sendEvent(String eventName, Map<String, Object> params) {

        String name = eventName.replaceAll("\\s", "_");
        FirebaseAnalytics.getInstance(activity).logEvent(name, mapToBundle(params));
    }

    @Override
    public void sendError(String errorName, Action<MetricaError> handler) {
        // Error names are sent unchanged, without the whitespace replacement that event names get.
        FirebaseAnalytics.getInstance(activity).logEvent(errorName, null);
    }

    /**
     * A null value is stored as its own key. Other values go in as doubles when their text parses,
     * so 3 and "3.5" become 3.0 and 3.5, and as strings otherwise.
     */
    private Bundle mapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        map = flat(map);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                bundle.putString(entry.getKey().toString(), entry.getKey().toString());
                continue;
            }

            try {
                double value = Double.parseDouble(entry.getValue().toString());
                bundle.putDouble(entry.getKey(), value);
            } catch (NumberFormatException e) {
                bundle.putString(entry.getKey(), entry.getValue().toString());
            }
        }
        return bundle;
    }

    /**
     * Merges nested maps into the top level recursively and drops their own key; a nested key
     * equal to another key overwrites it in HashMap iteration order.
     */
    private Map<String, Object> flat(Map<String, Object> params) {
        Map<String, Object> flatParameters = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() instanceof Map) {
                flatParameters.putAll(flat((Map<String, Object>) entry.getValue()));
            } else {
                flatParameters.put(entry.getKey(), entry.getValue());
            }
        }
        return flatParameters;
    }
}
