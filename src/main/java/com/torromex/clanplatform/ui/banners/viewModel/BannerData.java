/*
 * Holds banner settings that Jackson reads from the JSON keys type, remind_interval and priority.
 */
package com.torromex.clanplatform.ui.banners.viewModel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BannerData {
    @JsonProperty("type")
    private BannerType type;

    @JsonProperty("remind_interval")
    private long remindInterval;

    @JsonProperty("priority")
    private int priority;

    public BannerType getType() {
        return type;
    }

    long getRemindPeriodMillis() {
        // Multiplies by 1000, so a remind_interval of 30 yields 30000.
        return remindInterval * 1000L;
    }

    int getPriority() {
        return priority;
    }
}
