/*
 * Counts coin outcomes of the fortune wheel. Each coins event goes straight to the base onEvent,
 * which raises the saved count and completes the quest once it reaches the needed count.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.base.GlobalEventBus;

import rx.Subscription;

/**
 * Quest counting fortune wheel outcomes that gave coins.
 */
public class TaskFortuneCoinsOutcome extends TaskEventCount {

    TaskFortuneCoinsOutcome(TaskData data) {
        super(data);
    }

    TaskFortuneCoinsOutcome(TaskFortuneCoinsOutcome task, TaskData data) {
        super(task, data);
    }

    @Override
    protected Subscription subscribe() {
        // 311: fortune wheel coins taken
        return GlobalEventBus.subscribeOnEvent(311, this::onEvent);
    }

    @Override
    protected String getLocalizationKey() {
        return "QUEST_FORTUNE_COINS_OUTCOME";
    }

    @Override
    protected String getPluralKey() {
        return "PLURAL_TIMES";
    }

    /**
     * The copy carries the count reached so far along with the preset.
     */
    @Override
    public GameTask clone() {
        return new TaskFortuneCoinsOutcome(this, getData());
    }
}
