/*
 * Persisted state that maps each offer ID to the latest activation timestamp already rewarded.
 */
package com.torromex.digitalStar;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class DigitalStarManagerState implements IDigitalStarManagerState {
    
    @JsonProperty
    Map<String, Long> offerTimestampsByID = new HashMap<String, Long>();
}
