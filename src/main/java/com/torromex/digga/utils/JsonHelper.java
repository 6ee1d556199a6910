/*
 * Converts a Map into an org.json JSONObject, and recurses into nested maps so they become nested
 * objects. A BBNumber value is stored as its string form, and every other value goes through
 * JSONObject.wrap. If a single put throws JSONException, the stack trace is printed, that entry is
 * skipped and the loop goes on.
 */
package com.torromex.digga.utils;

import com.torromex.common.number.BBNumber;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    public static JSONObject fromMap(Map<?, ?> map) {
        JSONObject jsonObject = new JSONObject();
        for(Map.Entry entry : map.entrySet()) {
            // The cast throws ClassCastException for a non-String key. A null key passes the cast
            // and is rejected just below with a NullPointerException.
            String key = (String)entry.getKey();
            if (key == null) {
                throw new NullPointerException("key == null");
            }
            // A BBNumber is put as its toString text, so the JSON holds a string value rather than
            // a JSON number.
            if (entry.getValue() instanceof BBNumber) {
                try {
                    jsonObject.put(key, ((BBNumber)entry.getValue()).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (entry.getValue() instanceof Map) {
                try {
                    jsonObject.put(key, fromMap((Map) entry.getValue()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
            {
                try {
                    jsonObject.put(key, JSONObject.wrap(entry.getValue()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

}
