package com.torromex.fortune.model;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Live state of the wheel; toMap gives what is saved (the time left to the free spin and the
 * disabled outcomes).
 */
public class FortuneModuleState {
    private static final String KEY_TIME_TO_AD_SPIN = "time_to_ad_spin";
    private static final String KEY_DISABLED_OUTCOMES = "disabled_outcomes";

    private final List<FortuneWheelOutcome> possibleOutcomes;
    private final IFortuneModuleData data;
    private float timeToAdvertiseSpin;
    private FortuneWheelOutcome currentOutcome;

    FortuneModuleState(Map<String, Object> savedData, List<FortuneWheelOutcome> possibleOutcomes, IFortuneModuleData data) {
        this.possibleOutcomes = possibleOutcomes;
        this.data = data;

        if (savedData != null && savedData.get(KEY_TIME_TO_AD_SPIN) instanceof Number) {
            timeToAdvertiseSpin = ((Number) savedData.get(KEY_TIME_TO_AD_SPIN)).floatValue();
            Object disabled = savedData.get(KEY_DISABLED_OUTCOMES);
            if (disabled instanceof List) {
                for (Object id : (List<?>) disabled) {
                    for (FortuneWheelOutcome outcome : possibleOutcomes)
                        if (id instanceof Number && outcome.getIdentifier() == ((Number) id).intValue())
                            outcome.setDisabled(true);
                }
            }
        } else {
            // A new player waits for the first free spin.
            timeToAdvertiseSpin = data.getFirstSpinDelay();
        }
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_TIME_TO_AD_SPIN, timeToAdvertiseSpin);
        List<Integer> disabled = new ArrayList<>();
        for (FortuneWheelOutcome outcome : possibleOutcomes)
            if (outcome.isDisabled()) disabled.add(outcome.getIdentifier());
        map.put(KEY_DISABLED_OUTCOMES, disabled);
        return map;
    }

    public boolean isAdvertisementSpinReady() {
        return timeToAdvertiseSpin <= 0;
    }

    /**
     * Seconds left to the free spin, 0 when it is ready.
     */
    public float getTimeToAdvertiseSpin() {
        return Math.max(0, timeToAdvertiseSpin);
    }

    void setTimeToAdvertiseSpin(float timeToAdvertiseSpin) {
        this.timeToAdvertiseSpin = timeToAdvertiseSpin;
    }

    /**
     * The outcome of the last spin, null before the first one.
     */
    public FortuneWheelOutcome getCurrentOutcome() {
        return currentOutcome;
    }

    void setCurrentOutcome(FortuneWheelOutcome currentOutcome) {
        this.currentOutcome = currentOutcome;
    }

    public List<FortuneWheelOutcome> getPossibleOutcomes() {
        return Collections.unmodifiableList(possibleOutcomes);
    }

    public int getDisabledOutcomesCount() {
        int count = 0;
        for (FortuneWheelOutcome outcome : possibleOutcomes)
            if (outcome.isDisabled()) count++;
        return count;
    }

    /**
     * Each outcome taken since the wheel opened moves the crystal price one step up the list;
     * past its end the last price stays.
     */
    public BigInteger getSpinPrice() {
        int count = data.getSpinPricesCount();
        if (count <= 0) {
            return data.getBaseSpinPrice();
        }
        return data.getSpinPrice(Math.min(getDisabledOutcomesCount(), count - 1));
    }
}
