/*
 * Holds one effect's configuration as read from JSON by Jackson: id, caption, power, an integer
 * info map, a duration and a subscription flag. The info map is exposed only through a cached
 * read-only view.
 */
package com.torromex.digga.model.game.entities.effects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EffectData {
    @JsonProperty("id")
    private int identifier;

    @JsonProperty("name")
    private String caption;

    @JsonProperty("power")
    private float power;

    @JsonProperty("info")
    private Map<String, Integer> info = new HashMap<>();
    /**
     * Built on the first getInfo call and reused after that. If Jackson sets info to null, the
     * view stays null and getInfo returns null.
     */
    private Map<String, Integer> unmodifiableInfo;

    @JsonProperty("time")
    private float timeToRevoke;

    @JsonProperty("is_subs")
    private boolean isSubs;

    public int getIdentifier() {
        return identifier;
    }

    public String getCaption() {
        return caption;
    }

    public float getPower() {
        return power;
    }

    public Map<String, Integer> getInfo() {
        if (unmodifiableInfo == null && info != null) {
            unmodifiableInfo = Collections.unmodifiableMap(info);
        }

        return unmodifiableInfo;
    }

    public float getTimeToRevoke() {
        return timeToRevoke;
    }

    public boolean isPermanent() {
        // Any duration below 0.01, including zero or a negative value, marks the effect as
        // permanent.
        return timeToRevoke < 0.01f;
    }

    public boolean isSubs() { return isSubs;}
}
