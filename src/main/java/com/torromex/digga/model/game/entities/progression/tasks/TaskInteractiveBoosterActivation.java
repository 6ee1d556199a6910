/*
 * Counts interactive booster activations. subscribe listens to the game state's activation event
 * and calls onEvent for each emission, whatever value it carries, so the base count rises and
 * completion is checked.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.digga.model.core.CoreManager;

import rx.Subscription;

/**
 * Quest counting activations of the interactive booster that flies over the mine.
 */
public class TaskInteractiveBoosterActivation extends TaskEventCount {

    TaskInteractiveBoosterActivation(TaskData data) {
        super(data);
    }

    TaskInteractiveBoosterActivation(TaskInteractiveBoosterActivation task, TaskData data) {
        super(task, data);
    }

    /**
     * The game state is looked up when the quest is activated, so the subscription is made to the
     * event of the state current at that moment.
     */
    @Override
    protected Subscription subscribe() {
        return CoreManager.getInstance().getGameManager().getState()
                .getInteractiveBoosterActivationEvent()
                .subscribe(v -> onEvent());
    }

    @Override
    protected String getLocalizationKey() {
        return "QUEST_INTER_BOOSTER_ACTIVATION";
    }

    @Override
    protected String getPluralKey() {
        return "PLURAL_BOOSTER";
    }

    @Override
    public GameTask clone() {
        return new TaskInteractiveBoosterActivation(this, getData());
    }
}
