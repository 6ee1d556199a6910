/*
 * Holds A/B test settings read from JSON: whether testing is on, and the chance that a new player
 * is put in the B mine-background group. Unknown keys are ignored.
 */
package com.torromex.digga.model.AB;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ABData {
    @JsonProperty("enabled")
    private boolean enabled;

    @JsonProperty("mine_back")
    private float mineBackgroundProb;

    public boolean isEnabled() {
        return enabled;
    }

    public float mineBackgroundProb() {
        return mineBackgroundProb;
    }
}
