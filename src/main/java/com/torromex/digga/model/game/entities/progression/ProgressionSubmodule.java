package com.torromex.digga.model.game.entities.progression;

import com.torromex.digga.model.game.entities.progression.tasks.GameTask;

/**
 * Common part of the quest and achievement modules: the progression manager hands each of them
 * its tasks (active or completed), then calls postInitialize once the game state is loaded.
 */
abstract class ProgressionSubmodule {
    private IProgressionListener listener;

    ProgressionSubmodule(IProgressionListener listener) {
        this.listener = listener;
    }

    /**
     * A task that can still be completed.
     */
    abstract void putActiveTask(GameTask task);

    /**
     * A task that reached its last level.
     */
    abstract void putCompletedTask(Integer taskId, GameTask task);

    /**
     * Called after all tasks are put and all game variables are loaded.
     */
    abstract void postInitialize();

    protected void taskCompleted(GameTask task, boolean removed) {
        if (listener != null) {
            listener.onTaskCompleted(task, removed);
        }
    }
}
