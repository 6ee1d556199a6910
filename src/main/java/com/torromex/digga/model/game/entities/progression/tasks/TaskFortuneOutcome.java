/*
 * Counts fortune wheel outcomes like the shared event count, but keeps its own count field. The
 * base value is left out of saving and is never raised here. getProgress reads gotOutcomeTimes, so
 * the base completion check compares this field with the needed count.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;

import rx.Subscription;

/**
 * Quest counting fortune wheel outcomes taken. The count is saved as "gotOutcomeTimes".
 */
@JsonIgnoreProperties("value")
public class TaskFortuneOutcome extends TaskEventCount {

    @JsonProperty
    int gotOutcomeTimes;

    TaskFortuneOutcome(TaskData data) {
        super(data);
    }

    TaskFortuneOutcome(TaskFortuneOutcome task, TaskData data) {
        super(task, data);
        gotOutcomeTimes = task.gotOutcomeTimes;
    }

    @Override
    protected Subscription subscribe() {
        // 310: fortune wheel outcome taken
        return GlobalEventBus.subscribeOnEvent(310, this::onEvent);
    }

    /**
     * Replaces the base increment so only gotOutcomeTimes grows; checkComplete then reads it
     * through getProgress.
     */
    @Override
    protected void onEvent() {
        gotOutcomeTimes++;
        checkComplete();
    }

    @Override
    public double getProgress() {
        return gotOutcomeTimes;
    }

    @Override
    protected String getLocalizationKey() {
        return "QUEST_FORTUNE_OUTCOME";
    }

    @Override
    protected String getPluralKey() {
        return "PLURAL_TIMES";
    }

    @Override
    public GameTask clone() {
        return new TaskFortuneOutcome(this, getData());
    }
}
