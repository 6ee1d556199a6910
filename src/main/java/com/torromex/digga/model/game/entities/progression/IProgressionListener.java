package com.torromex.digga.model.game.entities.progression;

import com.torromex.digga.model.game.entities.progression.tasks.GameTask;

/**
 * Told by the submodules each time one of their tasks completes a level or a quest is taken.
 */
interface IProgressionListener {
    /**
     * @param task    the task in its new state (its level already moved on)
     * @param removed true when the task left the active tasks for good
     */
    void onTaskCompleted(GameTask task, boolean removed);
}
