/*
 * Daily bonus that pays coins worth duration seconds of the current coins-per-second rate. It
 * computes the amount separately for display and for payment.
 */
package com.torromex.digga.model.shop.entities.dailyBonus;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

public class DailyBonusGold implements Content {

    @JsonProperty
    private long duration;

    public DailyBonusGold(long duration) {
        this.duration = duration;
    }

    @Override
    public String getIconPath() {
        return "daily_coin";
    }

    @Override
    public String getDescription() {
        return String.format(LocalizationManager.get("DAILY_BONUS_WITH_GOLD"), getRewardAmount());
    }

    @Override
    public void apply() {
        // At 10 coins per second and a duration of 600 this adds 6000 coins.
        BBNumber amount = CoreManager.getInstance().getGameManager().getState().getCoinsPerSecond()
                .multiply(duration);
        CoreManager.getInstance().getShopManager().addCoins(amount);
    }

    private String getRewardAmount() {
        // Uses the rate at the moment of the call, so the text can differ from the amount paid if
        // the rate changes before apply.
        return CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getGameManager().getState()
                .getCoinsPerSecond().multiply(duration));
    }
}
