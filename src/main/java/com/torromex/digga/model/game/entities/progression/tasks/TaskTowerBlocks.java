/*
 * Completes when the tower gains getNeededCount blocks between the start and the finish of one
 * tower game. Event 502 snapshots the block count into startValue, and event 503 compares the new
 * count with it. activate creates both subscriptions and deactivate releases them. No progress is
 * reported: getProgress returns -1 and the bar is hidden.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.mtg.model.MTGPlatform;

import rx.Subscription;

public class TaskTowerBlocks extends GameTask implements IQuest {

    private Subscription subscriptionGameStarted;
    private Subscription subscriptionGameFinished;

    /**
     * Block baseline taken at game start, or at a finish that fell short of the target.
     */
    private long startValue;

    private TaskTowerBlocks() {

    }

    
    TaskTowerBlocks(
            TaskData data
    ) {
        super(data);
    }

    
    TaskTowerBlocks(
            TaskTowerBlocks task
    ) {
        super(task);
    }

    
    TaskTowerBlocks(
            TaskTowerBlocks task,
            TaskData data
    ) {
        super(task, data);
    }

    @Override
    public void activate() {
        subscriptionGameStarted = GlobalEventBus.subscribeOnEvent(502, () ->
            startValue = MTGPlatform.getInstance().getTowerManager().getState().getTower().countBlocks());

        subscriptionGameFinished = GlobalEventBus.subscribeOnEvent(503, () -> {
            long blocks = MTGPlatform.getInstance().getTowerManager().getState().getTower().countBlocks();

            // With 40 blocks at start and 55 at finish, the gain is 15, which completes a task
            // needing 10. If 20 were needed, the baseline would move to 55 instead, so the next
            // comparison starts from this finish.
            if ((blocks - startValue) >= getNeededCount()) {
                taskCompleted();
            } else {
                startValue = blocks;
            }
        });
    }

    @Override
    protected void deactivate() {
        if (subscriptionGameFinished != null && !subscriptionGameFinished.isUnsubscribed()) {
            subscriptionGameFinished.unsubscribe();
            subscriptionGameFinished = null;
        }

        if (subscriptionGameStarted != null && !subscriptionGameStarted.isUnsubscribed()) {
            subscriptionGameStarted.unsubscribe();
            subscriptionGameStarted = null;
        }
    }

    @Override
    public double getProgress() {
        return -1;
    }

    @Override
    public boolean isShowProgress() {
        return false;
    }

    @Override
    public double getMaxProgress() {
        return getNeededCount();
    }

    @Override
    public boolean isActive() {
        // Only the start subscription is checked, because activate creates both subscriptions
        // together.
        return subscriptionGameStarted != null;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_TOWER_BLOCKS");
    }

    @Override
    public String getLocalizedDescription() {
        return String.format(LocalizationManager.get("QUEST_TOWER_BLOCKS_DESC"),
                String.format("%s %s", (int)getNeededCount(), LocalizationManager.format("MTG_TOWER_COUNTED_BLOCKS", (int)getNeededCount())));
    }

    @Override
    public GameTask clone() {
        return new TaskTowerBlocks(this);
    }
}
