/*
 * Holds one achievement definition that Jackson maps from JSON. Depth, coins and recipe
 * achievements read count, parts reads value id and level, and license reads value id.
 */
package com.torromex.digga.model.gameservices.achieves;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

public class GameServicesAchievementData {

    @JsonProperty("achieve_id")
    private String serviceId;

    @JsonProperty("type")
    private GameServicesAchievementType type;

    /**
     * The -1 and zero defaults stay in place when the JSON omits these keys.
     */
    @JsonProperty("value_id")
    private int valueIdentifer = -1;

    @JsonProperty("level")
    private int level = -1;

    @JsonProperty("count")
    private BBNumber count = NumberFactory.ZERO;

    public String getServiceId() {
        return serviceId;
    }

    public GameServicesAchievementType getType() {
        return type;
    }

    public int getValueIdentifer() {
        return valueIdentifer;
    }

    public int getLevel() {
        return level;
    }

    public BBNumber getCount() {
        return count;
    }

}
