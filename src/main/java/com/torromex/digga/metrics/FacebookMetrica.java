/*
 * Logs events through a Facebook AppEventsLogger created from the given context, and flattens
 * nested parameter maps into a Bundle first.
 */
package com.torromex.digga.metrics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.torromex.utils.delegates.Action;

import java.util.HashMap;
import java.util.Map;

public class FacebookMetrica implements IMetrica {


    private AppEventsLogger logger;

    public FacebookMetrica(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void sendEvent(String eventName, Action<MetricaError> handler) {

        logger.logEvent(eventName);
    }

    @Override
    public void sendEvent(String eventName, Map<String, Object> params) {

        logger.logEvent(eventName, mapToBundle(params));
    }

    @Override
    public void sendError(String errorName, Action<MetricaError> handler) {

    }

    /**
     * A null value is stored as its own key string. Other values become doubles when their text
     * parses, so Integer 5 or "42" gives 5.0 or 42.0, and stay strings otherwise, such as "abc".
     */
    private Bundle mapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        map = flat(map);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                bundle.putString(entry.getKey(), entry.getKey());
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
     * Recursively lifts the entries of nested maps to the top level and drops the key that held
     * the map, so {a=1, b={c=x}} becomes {a=1, c=x}. When keys collide, the entry written last in
     * HashMap iteration order wins.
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
