/*
 * Quest that asks the player to obtain a number of distinct pets, with the target taken from the
 * pet manager's opened pets count at first activation. Each event 400 on the global event bus
 * records the active pet's id in acquired, skipping ids already present. It then checks whether
 * the list has reached needValue. Both fields are marked for JSON, while the subscription is
 * recreated by activate().
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.kinds.Pet;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class TaskPetCreate extends GameTask implements IQuest
{
    private Subscription subscription;

    /**
     * -1 means not yet computed; activate() fills it only in that case, so an existing target is
     * kept.
     */
    @JsonProperty
    int needValue = -1;

    /**
     * Distinct pet ids counted so far; the list's size is the progress.
     */
    @JsonProperty
    List<Integer> acquired = new ArrayList<>();


    protected TaskPetCreate()
    {
    }

    TaskPetCreate(TaskData data)
    {
        super(data);
    }

    TaskPetCreate(TaskPetCreate task, TaskData data)
    {
        super(task, data);

        // A new list keeps the clone's ids separate from the source task's list.
        acquired = new ArrayList<>();
        needValue = task.needValue;
        acquired.addAll(task.acquired);
    }

    @Override
    public void activate()
    {
        if (needValue < 0) {
            calculatePetsCount();
        }

        subscription = GlobalEventBus.subscribeOnEvent(400, this::onPetCrafted);

        // Checked immediately, so a target of zero, or one already met, completes on activation.
        checkComplete();
    }

    @Override
    protected void deactivate()
    {
        if (subscription == null) {
            return;
        }

        subscription.unsubscribe();
        subscription = null;
    }

    @Override
    public GameTask clone()
    {
        return new TaskPetCreate(this, getData());
    }

    @Override
    public double getProgress()
    {
        return acquired.size();
    }

    @Override
    public double getMaxProgress()
    {
        return getNeededCount();
    }

    @Override
    public double getNeededCount()
    {
        return needValue;
    }

    @Override
    public boolean isShowProgress()
    {
        return true;
    }

    @Override
    public boolean isActive()
    {
        return subscription != null;
    }

    @Override
    public String getLocalizedTitle()
    {
        return LocalizationManager.get("QUEST_PET_CREATE");
    }

    @Override
    public String getLocalizedDescription()
    {
        return LocalizationManager.get("QUEST_PET_CREATE_DESC");
    }

    private void onPetCrafted()
    {
        Pet pet = CoreManager.getInstance().getPetManager().getState().getActivePet();
        // Duplicates are skipped so the same active pet reported twice counts once; with target 3
        // and acquired [2, 5], pet 7 arriving completes the quest.
        if (pet == null || acquired.contains(pet.getId())) {
            return;
        }

        acquired.add(pet.getId());

        checkComplete();
    }

    private void calculatePetsCount()
    {
        needValue = CoreManager.getInstance().getPetManager().getOpenedPetsCount();
    }

    private void checkComplete()
    {
        if (acquired.size() >= needValue) {
            taskCompleted();
        }
    }
}
