/*
 * Quest that counts mineral taps made after it started, using the game state's running tapped
 * total minus a recorded baseline. activate() subscribes to the game manager's tap event and
 * stores the baseline. Each tap event then re-checks the difference against the needed count.
 * deactivate() drops the subscription, and the presence of that subscription is what isActive()
 * reports.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

public class TaskMineralsTap extends GameTask implements IQuest
{
    /**
     * Tapped total at activation; zero is treated as unset, so a quest that already holds a
     * baseline keeps it on reactivation.
     */
    @JsonProperty
    long startValue;

    private Subscription subscription;

    TaskMineralsTap()
    {

    }

    TaskMineralsTap(TaskData data)
    {
        super(data);
    }

    TaskMineralsTap(TaskMineralsTap task)
    {
        super(task);
        startValue = task.startValue;
    }

    TaskMineralsTap(TaskMineralsTap task, TaskData data)
    {
        super(task, data);
        startValue = task.startValue;
    }

    @Override
    public void activate()
    {
        subscription = CoreManager.getInstance().getGameManager().getMineralTapEvent().subscribe(this::onMineralTap);
        if (startValue == 0) {
            startValue = CoreManager.getInstance().getGameManager().getState().getMineralsTapped();
        }

        // Checked right away so a quest whose goal is already met completes without waiting for
        // another tap.
        if (getProgress() >= getNeededCount()) {
            taskCompleted();
        }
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
        return new TaskMineralsTap(this);
    }

    @Override
    public double getProgress()
    {
        // Example: baseline 120 and a total of 145 give progress 25; with a needed count of 30,
        // five more taps complete the quest.
        return CoreManager.getInstance().getGameManager().getState().getMineralsTapped() - startValue;
    }

    @Override
    public double getMaxProgress()
    {
        return getNeededCount();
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
        return LocalizationManager.get("QUEST_MINERAL_TAP");
    }

    @Override
    public String getLocalizedDescription()
    {
        return String.format(Locale.ENGLISH,
                LocalizationManager.get("QUEST_MINERAL_TAP_DESC"),
                String.format("%s %s",
                        (long) getNeededCount(),
                        LocalizationManager.format("PLURAL_MINERALS", (long) getNeededCount())));
    }

    private void onMineralTap(MineralsPack minerals)
    {
        // The tapped pack itself is ignored; only the running total matters.
        if (CoreManager.getInstance().getGameManager().getState().getMineralsTapped() - startValue >=
                getNeededCount()) {

            taskCompleted();
        }
    }
}
