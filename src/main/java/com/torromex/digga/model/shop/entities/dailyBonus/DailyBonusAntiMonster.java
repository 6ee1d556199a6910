/*
 * Daily bonus that pushes back monster appearance by duration. It adds to the game state's
 * featured time and describes the length in seconds, minutes or hours.
 */
package com.torromex.digga.model.shop.entities.dailyBonus;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.localization.LocalizationManager;

public class DailyBonusAntiMonster implements Content {

    private long duration;

    public DailyBonusAntiMonster(long duration) {
        this.duration = duration;
    }

    @Override
    public String getIconPath() {
        return "daily_antimonster";
    }

    @Override
    public String getDescription() {
        String counter;
        double amount;
        // Below or at 60 shows seconds, below 3600 minutes, otherwise hours; 1800 shows as 30.0
        // minutes.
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
        return LocalizationManager.format("DAILY_BONUS_WITH_ANTIMONSTER", amount, counter);
    }

    @Override
    public void apply() {
        IGameState state = CoreManager.getInstance().getGameManager().getState();
        // Adds to whatever time remains rather than replacing it, so 100 left plus a 300 bonus
        // gives 400.
        state.setFeaturedTimeToMonsterAppear(state.getFeaturedTimeToMonsterAppear() + duration);
    }
}
