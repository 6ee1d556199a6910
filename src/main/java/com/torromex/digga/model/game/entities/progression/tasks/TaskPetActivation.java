/*
 * Quest completed when a pet becomes the active one: a specific pet given by required_id or,
 * without one, any pet. activate() subscribes to the pet manager's pet change event, and each
 * change runs checkCompletion() against the current active pet. deactivate() unsubscribes, and
 * isActive() reports whether that subscription exists.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.kinds.Pet;

import rx.Subscription;

public class TaskPetActivation extends GameTask implements IQuest
{
    private Subscription subscription;


    protected TaskPetActivation()
    {
    }

    protected TaskPetActivation(TaskData data)
    {
        super(data);
    }

    protected TaskPetActivation(TaskPetActivation task, TaskData data)
    {
        super(task, data);
    }

    @Override
    public void activate()
    {
        // The event's pet id is ignored; the check reads the active pet from the pet state
        // instead.
        subscription = CoreManager.getInstance().getPetManager().getState().getPetChangeEvent()
                .subscribe((petId) -> checkCompletion());
    }

    @Override
    protected void deactivate()
    {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public GameTask clone()
    {
        return new TaskPetActivation(this, getData());
    }

    @Override
    public double getProgress()
    {
        return 0;
    }

    @Override
    public double getMaxProgress()
    {
        return getNeededCount();
    }

    @Override
    public boolean isShowProgress()
    {
        return false;
    }

    @Override
    public boolean isActive()
    {
        return subscription != null;
    }

    @Override
    public String getLocalizedTitle()
    {
        return LocalizationManager.get("QUEST_PET_ACTIVATION");
    }

    @Override
    public String getLocalizedDescription()
    {
        Pet pet = CoreManager.getInstance().getPetManager().getState().getPetById(getRequiredId());
        // The name key is PET_<KIND>_NAME with the pet kind upper-cased; when no pet has the
        // required id, an empty key is passed on.
        String petName = pet != null ? String.format("PET_%s_NAME", pet.getData().getKind().toString().toUpperCase()) : "";

        return String.format(LocalizationManager.get("QUEST_PET_ACTIVATION_DESC"), LocalizationManager.get(petName));
    }

    private void checkCompletion()
    {
        Pet activePet = CoreManager.getInstance().getPetManager().getState().getActivePet();
        // With no active pet there is nothing to check until the next change.
        if (activePet == null) {
            return;
        }

        // Ids of zero or below, including the -1 returned when no id is configured, accept any
        // active pet; required_id 4, for example, completes only while pet 4 is active.
        if (getRequiredId() > 0) {
            if (activePet.getId() == getRequiredId()) {
                taskCompleted();
            }
        } else {
            taskCompleted();
        }
    }

    private int getRequiredId()
    {
        if (getData().getSpecified() != null) {
            if (getData().getSpecified().get("required_id") != null) {
                return getData().getSpecified().get("required_id").asInt();
            }
        }
        return -1;
    }
}
