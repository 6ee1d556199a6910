/*
 * Implements a quest to activate a pet. activate() subscribes to pet change events, and each
 * change re-reads the active pet. When "required_id" is set to a positive value, only that pet
 * completes the quest. Otherwise any active pet does. No progress value is shown.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.kinds.Pet;

import rx.Subscription;

public class AchievementPetActivation extends Achievement implements IQuest {
    private Subscription subscription;

    protected AchievementPetActivation() {}
    protected AchievementPetActivation(AchievementData data) {
        super(data);
    }
    protected AchievementPetActivation(Achievement achievement, AchievementData data) {
        super(achievement, data);
    }

    @Override
    public void activate() {
        // Only changes after activation are checked; a pet that is already active does not
        // complete the quest until the next change event.
        subscription = CoreManager.getInstance().getPetManager().getState().getPetChangeEvent().subscribe(e -> this.checkCompletion());
    }

    @Override
    protected void deactivate() {
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public Achievement clone() {
        return new AchievementPetActivation(this, getData());
    }

    @Override
    public boolean isShowProgress() {
        return false;
    }

    @Override
    public boolean isActive() {
        return subscription != null;
    }

    @Override
    public double getProgress() {
        return 0;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_PET_ACTIVATION");
    }

    @Override
    public String getLocalizedDescription() {
        Pet pet = CoreManager.getInstance().getPetManager().getState().getPetById(getRequiredId());
        // The key is built from the pet kind, e.g. "PET_<KIND>_NAME"; an unknown id passes an
        // empty key to the lookup.
        String petName = pet != null ? String.format("PET_%s_NAME", pet.getData().getKind().toString().toUpperCase()) : "";
        String description = String.format(LocalizationManager.get("QUEST_PET_ACTIVATION_DESC"), LocalizationManager.get(petName));

        return description;
    }

    private void checkCompletion() {
        Pet petActive = CoreManager.getInstance().getPetManager().getState().getActivePet();

        // A change that leaves no pet active, e.g. deactivation, is ignored.
        if (petActive == null)
            return;

        // An id of 0 or below, including the -1 for a missing key, accepts any pet.
        if (getRequiredId() > 0) {
            if (petActive.getId() == getRequiredId())
                gotAchievement();
        } else {
            gotAchievement();
        }
    }

    private int getRequiredId() {
        if (getData().getSpecified() == null || getData().getSpecified().get("required_id") == null)
            return -1;

        return getData().getSpecified().get("required_id").asInt();
    }
}
