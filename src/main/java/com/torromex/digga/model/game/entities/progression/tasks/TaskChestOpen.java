/*
 * Counts opened chests with its own counter: onEvent adds one for each chest event and runs the
 * completion check, and getProgress reads that counter.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;

import rx.Subscription;

/**
 * Quest counting opened chests. The count is saved as "chestsOpened".
 */
@JsonIgnoreProperties("value")
public class TaskChestOpen extends TaskEventCount {

    /**
     * Saved under this name and carried to clones by the copy constructor, so the count survives
     * both saving and cloning.
     */
    @JsonProperty
    int chestsOpened;

    TaskChestOpen(TaskData data) {
        super(data);
    }

    TaskChestOpen(TaskChestOpen task, TaskData data) {
        super(task, data);
        chestsOpened = task.chestsOpened;
    }

    @Override
    protected Subscription subscribe() {
        // 300: chest opened
        return GlobalEventBus.subscribeOnEvent(300, this::onEvent);
    }

    @Override
    protected void onEvent() {
        chestsOpened++;
        checkComplete();
    }

    @Override
    public double getProgress() {
        // Only this counter is reported as progress.
        return chestsOpened;
    }

    @Override
    protected String getLocalizationKey() {
        return "QUEST_CHEST_OPEN";
    }

    @Override
    protected String getPluralKey() {
        return "PLURAL_CHEST";
    }

    @Override
    public GameTask clone() {
        return new TaskChestOpen(this, getData());
    }
}
