/*
 * Daily bonus tied to one pet id. apply either starts that pet for duration or, when a pet is
 * already active, shows a chest built for it instead. The description formats duration in seconds,
 * minutes or hours.
 */
package com.torromex.digga.model.shop.entities.dailyBonus;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.PetManager;

public class DailyBonusPet implements Content {

    private long duration;
    private int petId;

    public DailyBonusPet(int petId, long duration) {
        this.petId = petId;
        this.duration = duration;
    }

    @Override
    public String getIconPath() {
        return "daily_pet_part";
    }

    @Override
    public String getDescription() {
        String counter;
        double amount;
        // 60 or less shows seconds, under 3600 minutes, otherwise hours; 5400 becomes 1.5 hours.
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
        return LocalizationManager.format("DAILY_BONUS_WITH_PET", amount, counter);
    }

    @Override
    public void apply() {
        PetManager petManager = CoreManager.getInstance().getPetManager();
        // With any pet already active, the pet is not started; a chest for the same id is shown
        // instead, and duration plays no part.
        if (petManager.getState().isAnyPetActive()) {
            CoreManager.getInstance().getAlertManager().showPetChest(petManager.getChestFactory()
                    .buildChestForPet(petId));
        } else {
            CoreManager.getInstance().getPetManager().activatePetByIdWithDuration(petId, duration);
        }


    }
}
