/*
 * Daily bonus that turns ads off for duration through the advertisement manager. The description
 * reads duration as seconds and picks a display unit from its size.
 */
package com.torromex.digga.model.shop.entities.dailyBonus;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

public class DailyBonusAntiAds implements Content {

    @JsonProperty
    private long duration;

    public DailyBonusAntiAds(long duration) {
        this.duration = duration;
    }

    @Override
    public String getIconPath() {
        return "daily_antiads";
    }

    @Override
    public String getDescription() {
        String counter;
        double amount;
        // Exactly 60 still shows as seconds; 90 gives 1.5 minutes and 7200 gives 2.0 hours, since
        // float division keeps fractions.
        if (duration <= 60L) {
            amount = duration;
            counter =  LocalizationManager.format("COUNTED_SECONDS", amount);
        } else if (duration < 3600L) {
            amount = duration / 60.0F;
            counter = LocalizationManager.format("COUNTED_MINUTES", amount);
        } else {
            amount = duration / 3600.0F;
            counter =  LocalizationManager.format("COUNTED_HOURS", amount);
        }

        // The numeric amount goes in next to the already-localized counter text.
        return LocalizationManager.format("DAILY_BONUS_WITH_ANTIADS", amount, counter);
    }

    @Override
    public void apply() {
        CoreManager.getInstance().getAdvertisementManager().activateNoAdsForTime(duration);
    }
}
