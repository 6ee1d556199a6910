/*
 * Single callback that GameTask.taskCompleted invokes after handling a completion.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

public interface ITaskListener {
    void onTaskComplete();
}
