/*
 * Counts fortune wheel outcomes that gave a chest, using the shared event count. subscribe sends
 * each outcome event to onOutcome. onOutcome reads the fortune manager's current outcome and calls
 * onEvent only for a chest outcome; onEvent raises the saved count and checks completion.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.fortune.model.FortuneWheelOutcome;

import rx.Subscription;

/**
 * Quest counting fortune wheel outcomes that gave a chest (an outcome whose info names a
 * "chest_id").
 */
public class TaskFortuneChestOutcome extends TaskEventCount {

    TaskFortuneChestOutcome(TaskData data) {
        super(data);
    }

    TaskFortuneChestOutcome(TaskFortuneChestOutcome task, TaskData data) {
        super(task, data);
    }

    @Override
    protected Subscription subscribe() {
        // 310: fortune wheel outcome taken
        return GlobalEventBus.subscribeOnEvent(310, this::onOutcome);
    }

    /**
     * An outcome that is null, has no info, or has info without the key returns without counting,
     * so a coin outcome leaves progress unchanged.
     */
    private void onOutcome() {
        FortuneWheelOutcome outcome = CoreManager.getInstance().getFortuneManager().getState().getCurrentOutcome();
        if (outcome == null || outcome.getInfo() == null || !outcome.getInfo().containsKey("chest_id")) {
            return;
        }
        onEvent();
    }

    @Override
    protected String getLocalizationKey() {
        return "QUEST_FORTUNE_CHEST_OUTCOME";
    }

    @Override
    protected String getPluralKey() {
        return "PLURAL_CHEST";
    }

    /**
     * The copy keeps the count reached so far.
     */
    @Override
    public GameTask clone() {
        return new TaskFortuneChestOutcome(this, getData());
    }
}
