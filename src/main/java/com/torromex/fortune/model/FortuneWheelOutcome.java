package com.torromex.fortune.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One sector of the wheel, read from configuration: id, name (a localization key), base_p (its
 * weight), visible_angle (its width in degrees) and info (what it gives, read by the game).
 */
public class FortuneWheelOutcome {
    private int identifier;
    private String caption;
    private float probability;
    private float angle;
    private float angleInterval;
    private boolean disabled;
    private Map<String, Object> info;

    static List<FortuneWheelOutcome> generateListFromData(List<Map<String, Object>> outcomesData) {
        List<FortuneWheelOutcome> outcomes = new ArrayList<>();
        if (outcomesData == null) return outcomes;

        for (Map<String, Object> data : outcomesData) {
            FortuneWheelOutcome outcome = new FortuneWheelOutcome();
            outcome.identifier = ((Number) data.get("id")).intValue();
            outcome.caption = (String) data.get("name");
            outcome.probability = ((Number) data.get("base_p")).floatValue();
            outcome.angleInterval = ((Number) data.get("visible_angle")).floatValue();
            @SuppressWarnings("unchecked")
            Map<String, Object> info = (Map<String, Object>) data.get("info");
            outcome.info = info != null ? Collections.unmodifiableMap(info) : Collections.emptyMap();
            outcomes.add(outcome);
        }

        // Each sector's angle is its centre; the first one is centred on 0.
        float currentAngle = outcomes.isEmpty() ? 0 : -outcomes.get(0).angleInterval / 2f;
        for (FortuneWheelOutcome outcome : outcomes) {
            outcome.angle = currentAngle + outcome.angleInterval / 2f;
            currentAngle += outcome.angleInterval;
        }
        return outcomes;
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getCaption() {
        return caption;
    }

    public float getProbability() {
        return probability;
    }

    /**
     * Centre of the sector in degrees.
     */
    public float getAngle() {
        return angle;
    }

    public float getAngleInterval() {
        return angleInterval;
    }

    /**
     * A taken outcome stays disabled (cannot be won) until the wheel is opened again.
     */
    public boolean isDisabled() {
        return disabled;
    }

    void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Map<String, Object> getInfo() {
        return info;
    }
}
