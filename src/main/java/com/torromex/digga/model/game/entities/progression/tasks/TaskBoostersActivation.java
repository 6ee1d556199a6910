/*
 * Counts mine booster activations: subscribe ties the counting in the event counting base class to
 * one global event, and the two keys pick the quest text and the plural word for its count.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.base.GlobalEventBus;

import rx.Subscription;

/**
 * Quest counting mine booster activations.
 */
public class TaskBoostersActivation extends TaskEventCount {

    TaskBoostersActivation(TaskData data) {
        super(data);
    }

    TaskBoostersActivation(TaskBoostersActivation task, TaskData data) {
        super(task, data);
    }

    @Override
    protected Subscription subscribe() {
        // 330: mine booster activated
        return GlobalEventBus.subscribeOnEvent(330, this::onEvent);
    }

    @Override
    protected String getLocalizationKey() {
        return "QUEST_BOOSTER_ACTIVATION";
    }

    @Override
    protected String getPluralKey() {
        return "PLURAL_BOOSTER";
    }

    /**
     * Builds the copy from this task and its current data.
     */
    @Override
    public GameTask clone() {
        return new TaskBoostersActivation(this, getData());
    }
}
