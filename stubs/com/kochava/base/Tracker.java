// Stand-in for the Kochava attribution SDK (no registry serves it): only the members this project calls.
package com.kochava.base;

import org.json.JSONObject;

/** No attribution service is reached here: events are dropped. */
public class Tracker {
    public static void sendEvent(String eventName, String eventData) {
    }

    public static void sendEvent(Event event) {
    }

    public static class Event {
        private String name;
        private JSONObject custom;

        public Event(String name) {
            this.name = name;
        }

        public Event addCustom(JSONObject custom) {
            this.custom = custom;
            return this;
        }

        public Event setName(String name) {
            this.name = name;
            return this;
        }
    }
}
