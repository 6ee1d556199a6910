/*
 * Persists app-rate progress through Jackson. Loading fills moduleSavedState, which RatingManager
 * hands to the AppRateModule it builds, and saving writes module_state from the getter below.
 */
package com.torromex.digga.model.rating;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.apprate.AppRateModule;

import java.util.Collections;
import java.util.Map;

public class RatingState implements IRatingState {
    @JsonIgnore
    AppRateModule module;
    @JsonProperty("module_state")
    Map<String, Object> moduleSavedState;

    @JsonGetter("module_state")
    private Map<String, Object> getFortuneModuleData() {
        // Writes the live module's state if present, else the loaded map, else an empty map.
        return module == null ? ((this.moduleSavedState != null) ? (this.moduleSavedState) : (Collections.<String, Object>emptyMap())) : module.generateSavedState();
    }
}
