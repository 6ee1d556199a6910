/*
 * Sends design events to GameAnalytics. Events without parameters always go through, while events
 * with parameters are sent only for three known names.
 */
package com.torromex.digga.metrics;

import com.badlogic.gdx.Gdx;
import com.torromex.utils.delegates.Action;
import com.gameanalytics.sdk.GameAnalytics;

import java.util.HashMap;
import java.util.Map;

public class GameAnalyticsMetrica implements IMetrica {

    private static final String TAG = "GameAnalyticsMetrica";

    @Override
    public void sendEvent(String eventName, Action<MetricaError> handler) {

        // Also writes the event name to the libGDX log under TAG.
        Gdx.app.log(TAG, eventName);
        GameAnalytics.addDesignEventWithEventId(eventName);
    }

    @Override
    public void sendEvent(String eventName, Map<String, Object> params) {

        // Any other event name falls through the switch and is dropped, and the two background
        // events ignore their parameters.
        switch (eventName) {
            case "background_new":
                GameAnalytics.addDesignEventWithEventId(eventName);
                break;
            case "background_old":
                GameAnalytics.addDesignEventWithEventId(eventName);
                break;
            case "launch":
                // Joins config_version and the launch parameter with a colon, for example
                // "config_version:12"; a missing value yields "config_version:null", and a
                // non-String value throws ClassCastException.
                GameAnalytics.addDesignEventWithEventId(String.format("%s:%s", "config_version", (String) params.get("config_version")));
                break;
        }
    }

    @Override
    public void sendError(String errorName, Action<MetricaError> handler) {

    }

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
