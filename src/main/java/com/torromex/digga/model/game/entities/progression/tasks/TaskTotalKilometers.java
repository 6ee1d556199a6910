/*
 * Completes when the mine reaches a level whose kilometer depth meets getNeededCount. activate
 * first compares the game manager's current kilometer. If that is already deep enough, it
 * completes without subscribing, which leaves isActive false. Otherwise it listens for level
 * changes from the mine. Progress is the current kilometer, but the bar is hidden.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

final class TaskTotalKilometers extends GameTask implements IQuest {

    private Subscription subscription;

    private TaskTotalKilometers() {
    }

    
    TaskTotalKilometers(
            TaskData data
    ) {
        super(data);
    }

    
    TaskTotalKilometers(
            TaskTotalKilometers task
    ) {
        super(task);
    }

    
    TaskTotalKilometers(
            TaskTotalKilometers task,
            TaskData data
    ) {
        super(task, data);
    }

    @Override
    public void activate() {
        // This early check lets a task activated after the target depth complete at once, instead
        // of waiting for the next level change.
        if (CoreManager.getInstance().getGameManager().getCurrentKilometer() >= getNeededCount()) {
            taskCompleted();
            return;
        }

        subscription = CoreManager.getInstance().getGameManager().getState().getMine()
                .getLevelChangedEvent()
                .subscribe(this::onLevelChanged);
    }

    @Override
    protected void deactivate() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    private void onLevelChanged(Level level) {
        if (level == null) {
            return;
        }

        // Uses the new level's own kilometer value rather than the game manager's current
        // kilometer. For example, a level at 10 km completes a task needing 10.
        if (level.getLevelData().getKilometers() >= getNeededCount()) {
            taskCompleted();
        }
    }

    @Override
    public double getProgress() {
        return CoreManager.getInstance().getGameManager().getCurrentKilometer();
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
        return LocalizationManager.get("QUEST_TOTAL_KILOMETERS");
    }

    @Override
    public String getLocalizedDescription() {
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_TOTAL_KILOMETERS_DESC"),
                (int) getNeededCount());
    }

    @Override
    public TextureRegion getIconTextureRegion(TextureAtlas atlas) {
        return atlas.findRegion("achievement_total_kilometers");
    }

    @Override
    public GameTask clone() {
        // Copies through the single-task constructor, so the clone does not receive the getData
        // object that the other tasks' clone methods pass.
        return new TaskTotalKilometers(this);
    }

    @Override
    public boolean isShowProgress() {
        return false;
    }
}
