/*
 * Quest completed by showing a particular screen, read from the task's needed_screen setting.
 * activate() listens for event 30 on the global event bus, and each event compares the screen on
 * top of the UI stack with the required one. deactivate() releases the listener. The same screen
 * name also selects the title and description keys.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.base.GlobalEventBus;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Subscription;

public class TaskOpenScreen extends GameTask implements IQuest
{
    private Subscription subscription;

    protected TaskOpenScreen()
    {
    }

    protected TaskOpenScreen(TaskData data)
    {
        super(data);
    }

    protected TaskOpenScreen(GameTask task)
    {
        super(task);
    }

    protected TaskOpenScreen(GameTask task, TaskData data)
    {
        super(task, data);
    }

    @Override
    public void activate()
    {
        subscription = GlobalEventBus.subscribeOnEvent(30, this::checkComplete);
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
        return new TaskOpenScreen(this, getData());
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
        // The key is built from the enum name upper-cased, e.g. MainScreen gives
        // QUEST_OPEN_SCREEN_MAINSCREEN.
        return LocalizationManager
                .get(String.format("QUEST_OPEN_SCREEN_%s", getNeededScreen().toString().toUpperCase()));
    }

    @Override
    public String getLocalizedDescription()
    {
        return LocalizationManager
                .get(String.format("QUEST_OPEN_SCREEN_%s_DESC", getNeededScreen().toString().toUpperCase()));
    }

    private void checkComplete()
    {
        // Only the topmost screen counts, so having the required screen deeper in the stack does
        // not complete the quest.
        if (UIStack.peek() == getNeededScreen()) {
            taskCompleted();
        }
    }

    private UIStack.Controller getNeededScreen()
    {
        // A missing setting, or a name that is not a Controller constant, falls back to
        // MainScreen; a bad name only has its stack trace printed.
        if (getData().getSpecified() != null && getData().getSpecified().has("needed_screen")) {
            String controllerName = getData().getSpecified().get("needed_screen").asText();
            try {
                return UIStack.Controller.valueOf(controllerName);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            }
        }

        return UIStack.Controller.MainScreen;
    }
}
