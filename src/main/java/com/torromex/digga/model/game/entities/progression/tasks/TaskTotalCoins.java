/*
 * Completes the task when the coin balance from the shop state's coins-changed event reaches
 * getNeededCount. activate subscribes to that event, the handler compares each new balance, and
 * deactivate unsubscribes and clears the reference. The check runs only inside the handler, so
 * completion waits for an emitted value.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.core.CoreManager;

import rx.Subscription;

final class TaskTotalCoins extends GameTask {

    private Subscription subscription;

    private TaskTotalCoins() {
    }

    
    TaskTotalCoins(
            TaskData data
    ) {
        super(data);
    }

    
    TaskTotalCoins(
            TaskTotalCoins task
    ) {
        super(task);
    }

    
    TaskTotalCoins(
            TaskTotalCoins task,
            TaskData data
    ) {
        super(task, data);
    }

    @Override
    public void activate() {
        this.subscription = CoreManager.getInstance().getShopManager().getState()
                .getCoinsValueChangedEvent()
                .subscribe(this::onCoinsUpdated);
    }

    @Override
    protected void deactivate() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    /**
     * Null values are ignored. Otherwise the balance is compared as a double, so 150 coins against
     * a needed 150 completes, while 149 returns early.
     */
    private void onCoinsUpdated(BBNumber coins) {
        if (coins == null) {
            return;
        }

        if (coins.toDouble() < getNeededCount()) {
            return;
        }

        taskCompleted();
    }

    @Override
    public TextureRegion getIconTextureRegion(TextureAtlas atlas) {
        return atlas.findRegion("achievement_total_coins");
    }

    @Override
    public GameTask clone() {
        return new TaskTotalCoins(this);
    }
}
