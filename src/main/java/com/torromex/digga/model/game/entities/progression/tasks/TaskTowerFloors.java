/*
 * Completes when the tower score has risen by getNeededCount since a baseline held in startValue.
 * activate sets the active flag, takes the baseline from the tower level when none is stored,
 * checks completion, and subscribes to global event 501 to re-check. If the tower is not reachable
 * yet, activate returns without subscribing. tick then re-checks while subscribed, and retries
 * activate on every tick while the flag is set but no subscription exists. deactivate clears both,
 * which stops the retries.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.tower.Tower;
import com.torromex.mtg.model.tower.TowerManager;

import java.util.Locale;

import rx.Subscription;

public class TaskTowerFloors extends GameTask implements IQuest {

    /**
     * Baseline mapped by Jackson and copied by both copy constructors. Zero means it has not been
     * taken yet.
     */
    @JsonProperty
    int startValue;

    /**
     * Set while activation is wanted, even if subscribing failed. isActive instead reports whether
     * the subscription exists.
     */
    private boolean active;
    private Subscription subscription;

    private TaskTowerFloors() {
    }

    
    TaskTowerFloors(
            TaskData data
    ) {
        super(data);
    }

    
    TaskTowerFloors(
            TaskTowerFloors task
    ) {
        super(task);
        startValue = task.startValue;
    }

    
    TaskTowerFloors(
            TaskTowerFloors task,
            TaskData data
    ) {
        super(task, data);
        startValue = task.startValue;
    }

    @Override
    public void tick() {
        super.tick();

        // Polls for completion on every tick, in addition to the event-driven checks.
        if (isActive()) {
            checkComplete();
        }

        if (!active) {
            return;
        }

        if (!isActive()) {
            activate();
        }
    }

    @Override
    public void activate() {
        active = true;

        // Without a stored start value the tower must be available to take one
        boolean hasStartValue = startValue != 0;

        if (!hasStartValue) {
            MTGPlatform platform = MTGPlatform.getInstance();
            if (platform != null) {
                TowerManager towerManager = platform.getTowerManager();
                if (towerManager != null) {
                    Tower tower = towerManager.getState().getTower();
                    if (tower != null) {
                        startValue = tower.getLevel();
                        hasStartValue = true;
                    }
                }
            }
        }

        // Returning without a subscription keeps isActive false, so the next tick calls activate
        // again.
        if (!hasStartValue) {
            return;
        }

        checkComplete();

        subscription = GlobalEventBus.<Void>subscribeOnEvent(
                501,
                this::checkComplete);
    }

    @Override
    public double getProgress() {
        return MTGPlatform.getInstance().getTowerScore() - startValue;
    }

    @Override
    public double getMaxProgress() {
        return getNeededCount();
    }

    @Override
    public boolean isActive() {
        return subscription != null;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_TOWER_FLOORS");
    }

    @Override
    public String getLocalizedDescription() {
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_TOWER_FLOORS_DESC"),
                String.format("%s %s", (int)getNeededCount(), LocalizationManager.format("MTG_TOWER_INFO_COUNTED_FLOORS", (int)getNeededCount())));
    }

    @Override
    protected void deactivate() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }

        active = false;
    }

    @Override
    public GameTask clone() {
        return new TaskTowerFloors(this);
    }

    private void checkComplete() {
        MTGPlatform platform = MTGPlatform.getInstance();
        // The active guard stops checks from running after deactivate. For example, a baseline of
        // 12, a score of 17 and a needed count of 5 completes.
        if (!active || platform == null) {
            return;
        }

        if ((platform.getTowerScore() - startValue) >= getNeededCount()) {
            taskCompleted();
        }
    }

    @Override
    public boolean isShowProgress() {
        return true;
    }
}
