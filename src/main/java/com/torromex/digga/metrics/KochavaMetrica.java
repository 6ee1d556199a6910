/*
 * Sends named events to the Kochava tracker, either bare or with a property map attached as custom
 * data; sendError sends nothing.
 */
package com.torromex.digga.metrics;

import com.torromex.digga.utils.JsonHelper;
import com.torromex.utils.delegates.Action;
import com.kochava.base.Tracker;

import java.util.Map;

public class KochavaMetrica implements IMetrica {
    @Override
    public void sendError(String name, Action<MetricaError> onError) {

    }

    @Override
    public void sendEvent(String name, Action<MetricaError> onError) {
        Tracker.sendEvent(name, "");
    }

    @Override
    public void sendEvent(String name, Map<String, Object> properties) {
        // The property map is converted through JsonHelper before it is added to the event.
        Tracker.sendEvent(new Tracker.Event(name).addCustom(JsonHelper.fromMap(properties)).setName(name));
    }
}
