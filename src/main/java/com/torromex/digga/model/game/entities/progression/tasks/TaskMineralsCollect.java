/*
 * Quest that asks the player to gather a further amount of one mineral, measured against the
 * digger's mineral pack statistic. activate() picks the mineral (a random one with a bought
 * license when none is set) and records the current amount as startValue. It then derives
 * needValue from the mine's mining speed for that mineral. tick() compares the live amount with
 * needValue and calls taskCompleted() once it is reached, and deactivate() clears everything so
 * the next activation starts afresh.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.badlogic.gdx.math.MathUtils;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.minerals.MineralFactory;
import com.torromex.digga.model.game.entities.minerals.MineralSource;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Minerals collect quest (needs to get {@link BBNumber} of the specified mineral)
 */
public class TaskMineralsCollect extends GameTask implements IQuest
{
    /**
     * Amount of the mineral already in the pack statistic when the quest started; null or zero
     * counts as not yet recorded and is filled in by activate().
     */
    @JsonProperty
    BBNumber startValue;

    /**
     * Absolute target amount (start plus the amount to mine), not the difference; stays null until
     * activate() finds a matching mineral source in the current mine.
     */
    @JsonProperty
    BBNumber needValue;

    /**
     * Zero means no mineral has been chosen yet, which makes activate() draw one from the bought
     * licenses.
     */
    @JsonProperty
    int mineralId;

    private boolean active;


    protected TaskMineralsCollect()
    {

    }

    protected TaskMineralsCollect(TaskData data)
    {
        super(data);
    }

    protected TaskMineralsCollect(GameTask task)
    {
        super(task);
    }

    /**
     * Carries over the chosen mineral and both thresholds so the clone tracks the same target;
     * active is not copied, so the clone starts inactive.
     */
    protected TaskMineralsCollect(TaskMineralsCollect task, TaskData data)
    {
        super(task, data);
        mineralId = task.mineralId;
        needValue = task.needValue;
        startValue = task.startValue;
    }


    @Override
    public double getProgress()
    {
        if (startValue == null) {
            return 0;
        }

        BBNumber currentValue = CoreManager.getInstance()
                .getGameManager()
                .getState()
                .getDigger()
                .getMineralsPackStatistic()
                .getAmountOfMineral(mineralId);

        // Progress is the amount gathered since the quest started, e.g. start 50 and a current
        // amount of 120 give 70.
        return currentValue.subtract(startValue).toDouble();
    }

    @Override
    public double getMaxProgress()
    {
        return getNeededCount();
    }

    /**
     * Returns -1 while the target is not yet known; an active quest first tries activate() again
     * so a later call can succeed.
     */
    @Override
    public double getNeededCount()
    {
        if (needValue == null || startValue == null) {
            if (active) {
                activate();
            }
            return -1;
        }

        // Converts the absolute target back into an amount to collect: needValue 350 with
        // startValue 50 gives 300.
        return needValue.subtract(startValue).truncate(0).toDouble();
    }

    @Override
    public boolean isShowProgress()
    {
        return true;
    }

    @Override
    public boolean isActive()
    {
        return active;
    }

    @Override
    public String getLocalizedTitle()
    {
        return LocalizationManager.get("QUEST_MINERALS_COLLECT");
    }

    @Override
    public String getLocalizedDescription()
    {
        return String.format(Locale.ENGLISH,
                LocalizationManager.get("QUEST_MINERALS_COLLECT_DESC"),
                CurrencyHelper.getLetterFormattedAmount(getNeededCount()),
                LocalizationManager.get(MineralFactory.getInstance().getMineralById(mineralId).getCaption()));
    }

    @Override
    public void activate()
    {
        // Set before any early return so getNeededCount() and checkComplete() keep retrying
        // activation while licenses or the mine are not available yet.
        active = true;

        Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();

        if (mineralId == 0) {
            List<Integer> boughtMinerals = new LinkedList<>(CoreManager.getInstance()
                    .getGameManager()
                    .getState()
                    .getBoughtLicenses()
                    .keySet());

            if (boughtMinerals.size() == 0) {
                return;
            }

            // MathUtils.random(n) returns an int from 0 to n inclusive, so size - 1 keeps the
            // index inside the list.
            mineralId = boughtMinerals.get(MathUtils.random(boughtMinerals.size() - 1));
        }

        if (startValue == null || startValue.signum() == 0) {
            startValue = digger.getMineralsPackStatistic().getAmountOfMineral(mineralId);
        }

        if (needValue == null || needValue.signum() == 0) {
            Mine mine = CoreManager.getInstance().getGameManager().getState().getMine();
            if (mine == null) {
                return;
            }

            if (mine.getMetaLevel() != null && mine.getMetaLevel().getMineralSources() != null) {
                for (MineralSource mineral : mine.getMetaLevel().getMineralSources()) {
                    if (mineral.getMineralId() != mineralId) {
                        continue;
                    }

                    // The amount to mine is the source's mining speed scaled by the digger's speed
                    // and the base class count. super is used because this class's
                    // getNeededCount() would call activate() again while needValue is null.
                    // Example: speed 2, digger speed 1.5 and base count 100 give 300, so with
                    // startValue 50 needValue becomes 350. If several sources match, the last one
                    // wins.
                    BBNumber mined = mineral.getMiningSpeed()
                            .multiply(NumberFactory.fromDouble(digger.getMiningSpeed() * super.getNeededCount()));

                    needValue = mined.add(startValue);
                }
            }
        }

    }

    @Override
    protected void deactivate()
    {
        // Resetting every field means the next activate() can draw a new mineral and always
        // records a fresh baseline.
        active = false;
        mineralId = 0;
        startValue = null;
        needValue = null;
    }

    @Override
    public GameTask clone()
    {
        return new TaskMineralsCollect(this, getData());
    }

    @Override
    public void tick()
    {
        super.tick();

        if (active) {
            checkComplete();
        }
    }

    private void checkComplete()
    {
        // Without a chosen mineral or a target there is nothing to compare, so this tick retries
        // activation instead.
        if ((active && mineralId == 0) || needValue == null) {
            activate();
            return;
        }

        BBNumber currentValue = CoreManager.getInstance()
                .getGameManager()
                .getState()
                .getDigger()
                .getMineralsPackStatistic()
                .getAmountOfMineral(mineralId);
        if (currentValue == null) {
            return;
        }

        // Completion uses the absolute target, so with needValue 350 the quest ends once the pack
        // statistic shows at least 350.
        if (currentValue.compareTo(needValue) >= 0) {
            taskCompleted();
        }
    }
}
