/*
 * Describes one roulette slice read from configuration: its id, caption, weight for the draw,
 * slice width and free-form info, plus the centre angle RocketModule assigns after parsing.
 */
package com.torromex.digga.model.rocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RocketRouletteOutcome {
    private int identifier;

    private String caption;

    private float probability;
    private float angle;
    private float angleInterval;

    private Map<String, Object> info;
    private Map<String, Object> unmodifiableInfo;

    static List<RocketRouletteOutcome> generateListFromData(List<Map<String, Object>> outcomesDic) {
        List<RocketRouletteOutcome> outcomes = new ArrayList<>();
        // A null list yields an empty result, so the module still builds with no outcomes.
        if (outcomesDic == null) return outcomes;

        for (Map<String, Object> outcome : outcomesDic) {
            RocketRouletteOutcome roulette = new RocketRouletteOutcome();
            // Each entry needs an Integer id. A missing or differently boxed value throws on the
            // cast.
            roulette.identifier = (int) outcome.get("id");
            roulette.caption = (String) outcome.get("name");
            // Numbers may arrive boxed as Double or Float, and both become float. Any other boxed
            // type throws ClassCastException.
            roulette.probability = outcome.get("base_p") instanceof Double
                    ? (float) (double) outcome.get("base_p")
                    : (float) outcome.get("base_p");
            roulette.angleInterval = outcome.get("visible_angle") instanceof Double
                    ? (float) (double) outcome.get("visible_angle")
                    : (float) outcome.get("visible_angle");
            roulette.info = (Map<String, Object>) outcome.get("info");

            outcomes.add(roulette);
        }

        return outcomes;
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getCaption() {
        return caption;
    }

    public float getAngleInterval() {
        return angleInterval;
    }

    public Map<String, Object> getInfo() {
        // The read-only view is created on the first call and reused. It reflects the underlying
        // map and stays null when info is null.
        if (unmodifiableInfo == null && info != null) {
            unmodifiableInfo = Collections.unmodifiableMap(info);
        }

        return unmodifiableInfo;
    }

    public float getProbability() {
        return probability;
    }

    public float getAngle() {
        return angle;
    }

    void setAngle(float angle) {
        this.angle = angle;
    }
}
