/*
 * Quest to dig down to the depth the digger would reach by spending a set amount of watts. On
 * activation it records the starting depth and projects a target depth by walking the upcoming
 * levels, then each tick completes the task once the mine's current depth reaches that target.
 * Depths are absolute meters, kilometers times 1000 plus the meters dug in the level.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

public class TaskDigTime extends GameTask implements IQuest {
    private boolean active;

    /**
     * Target and start depth in absolute meters; needValue 0 means no target has been set yet.
     */
    @JsonProperty long needValue;
    @JsonProperty long startValue;

    private TaskDigTime() {
        super();
    }

    TaskDigTime(TaskData data) {
        super(data);
    }

    TaskDigTime(TaskDigTime achievement) {
        super(achievement);
    }

    TaskDigTime(TaskDigTime achievement, TaskData data) {
        super(achievement, data);
        needValue = achievement.needValue;
        startValue = achievement.startValue;
    }

    @Override
    public void tick() {
        super.tick();

        if (!active) return;

        if (needValue == 0) {
            // A zero target means activate found no current level or had no watts to spend, so it
            // is retried on every tick.
            activate();
        }

        if (getCurrentMeters() >= needValue) {
            taskCompleted();
        }
    }

    @Override
    public void activate() {
        active = true;

        // Zero or below means there is no saved start, so a restored quest keeps its first depth.
        if (startValue <= 0)
            startValue = getCurrentMeters();

        // A saved target is kept rather than projected again.
        if (needValue > 0)
            return;

        IGameState state = CoreManager.getInstance().getGameManager().getState();

        // The watts to spend; a spending speed of 5 times a base event count of 60 gives 300.
        double leftWattToSpend = state.getDigger().getWattSpendingSpeed() * data.getBaseEventCount();

        Level current = state.getMine().getCurrentLevel();

        if (current == null)
            return;

        // The walk lowers work left on this new Level and on the ones createNextLevel returns, not
        // on the mine's current level object.
        Level level = new Level(current, current.getLevelData());

        // walk through upcoming levels (skipping girders, the current one too: a girder always
        // reports 999 m dug) until the watts run out
        while (leftWattToSpend > 0) {
            // With 300 watts and 120 work left, this level is passed with 180 watts left. A next
            // level with 400 work left then drops to 220 and gives the target.
            if (leftWattToSpend > level.getWorkLeft() || level.getLevelData().isGirder()) {
                if (!level.getLevelData().isGirder()) leftWattToSpend -= level.getWorkLeft();
                Level next = level;
                do {
                    next = next.createNextLevel();
                } while (next != null && next.getLevelData().isGirder());
                // Past the last level the goal is the end of the mine.
                if (next == null) {
                    level.setWorkLeft(0);
                    needValue = level.getLevelData().getKilometers() * 1000L + level.getDiggedMeters();
                    break;
                }
                level = next;
            } else {
                level.setWorkLeft(level.getWorkLeft() - leftWattToSpend);

                // The target is read after the work left is lowered, so it marks the point inside
                // this level where the watts run out.
                needValue = level.getLevelData().getKilometers() * 1000L + level.getDiggedMeters();
                break;
            }
        }
    }

    @Override
    public double getNeededCount() {
        // The meters between start and target, used as the progress maximum and in the
        // description.
        return needValue - startValue;
    }

    @Override
    protected void deactivate() {
        active = false;
    }

    @Override
    public GameTask clone() {
        return new TaskDigTime(this, getData());
    }

    @Override
    public double getProgress() {
        return getCurrentMeters() - startValue;
    }

    @Override
    public double getMaxProgress() {
        return getNeededCount();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isShowProgress() { return true; }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_DIG_TIME");
    }

    @Override
    public String getLocalizedDescription() {
        return String.format(Locale.ENGLISH,
                LocalizationManager.get("QUEST_DIG_TIME_DESC"),
                CurrencyHelper.getSpaceSeparatedAmount(needValue - startValue));
    }

    @JsonIgnore
    private long getCurrentMeters() {
        Level currentLevel = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel();

        return currentLevel.getLevelData().getKilometers() * 1000L + currentLevel.getDiggedMeters();
    }
}
