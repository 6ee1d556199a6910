/*
 * Persisted A/B group for the mine background, stored under "mine_back_test". False means group A
 * and true means group B, as the two constants spell out.
 */
package com.torromex.digga.model.AB;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ABState {
    public static final boolean MINE_BACKGROUND_TEST_A = false;
    public static final boolean MINE_BACKGROUND_TEST_B = true;

    @JsonProperty("mine_back_test")
    boolean mineBackgroundTest;

    public boolean mineBackgroundTest() {
        return mineBackgroundTest;
    }
}
