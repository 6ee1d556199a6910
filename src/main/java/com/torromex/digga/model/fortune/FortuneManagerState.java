/*
 * Holds the fortune wheel's persisted data and the live FortuneModule built from it. Jackson saves
 * the live module state under "module_data" when a module exists, otherwise the loaded map,
 * otherwise an empty map. The convenience getters read the module's state, and only
 * isFreeSpinAvailable and getTimeToAdvertiseSpin tolerate a missing module.
 */
package com.torromex.digga.model.fortune;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.fortune.model.FortuneModule;
import com.torromex.fortune.model.FortuneWheelOutcome;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FortuneManagerState {

    @JsonIgnore
    FortuneModule module;

    @JsonProperty("module_data")
    Map<String, Object> savedModuleData;

    @JsonGetter("module_data")
    private Map<String, Object> getFortuneModuleData() {
        if (module != null && module.getState() != null) {
            return module.getState().toMap();
        } else if (savedModuleData != null) {
            return savedModuleData;
        }
        return Collections.emptyMap();
    }


    @JsonIgnore
    public boolean isFreeSpinAvailable() {

        // Before the module exists a free spin is reported as available.
        if (module == null || module.getState() == null)
            return true;

        return module.getState().isAdvertisementSpinReady();
    }

    @JsonIgnore
    public float getTimeToAdvertiseSpin() {

        // -1 means there is no module state to read a timer from.
        if (module == null || module.getState() == null)
            return -1;

        return module.getState().getTimeToAdvertiseSpin();
    }

    @JsonIgnore
    public FortuneWheelOutcome getCurrentOutcome() {
        // Requires a built module with state; throws NullPointerException otherwise, as do the
        // next two getters.
        return module.getState().getCurrentOutcome();
    }

    @JsonIgnore
    public BigInteger getSpinPrice() {
        return module.getState().getSpinPrice();
    }

    @JsonIgnore
    public List<FortuneWheelOutcome> getPossibleOutcomes() {
        return module.getState().getPossibleOutcomes();
    }
}
