/*
 * Forwards events to the Amplitude singleton and converts parameter maps to a JSONObject through
 * JsonHelper; errors are not sent anywhere.
 */
package com.torromex.digga.metrics;

import com.amplitude.api.Amplitude;
import com.torromex.digga.utils.JsonHelper;
import com.torromex.utils.delegates.Action;

import java.util.Map;

import org.json.JSONObject;

public class AmplitudeMetrica implements IMetrica {
    @Override
    public void sendEvent(String eventName, Action<MetricaError> handler) {
        Amplitude.getInstance().logEvent(eventName);
    }

    @Override
    public void sendEvent(String eventName, Map<String, Object> params) {
        // Amplitude takes event properties as JSON, so the map is converted before logging.
        JSONObject jsonObject = JsonHelper.fromMap(params);
        Amplitude.getInstance().logEvent(eventName, jsonObject);
    }

    @Override
    public void sendError(String errorName, Action<MetricaError> handler) {

    }
}
