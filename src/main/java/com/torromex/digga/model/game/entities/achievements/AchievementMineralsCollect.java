/*
 * Implements a quest to mine a set amount of one mineral, counted from the moment the quest is
 * activated. activate() picks a mineral from the bought licenses if none is stored, records the
 * digger's current amount of it as startValue, and computes needValue from the current mine's
 * mining speed for that mineral. Progress and the needed count are both measured relative to
 * startValue. Any step of activate() can return early, and tick() then retries it through
 * checkComplete() until a target exists. deactivate() clears all three values so the next
 * activation picks them again.
 */
package com.torromex.digga.model.game.entities.achievements;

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
import java.util.Set;

/**
 * Quest on mining concrete mineral
 * Needed count one of digger mining speeds in one of mines digger could visit
 */
public class AchievementMineralsCollect extends Achievement implements IQuest {
    /**
     * Zero means no mineral has been chosen yet; activate() then picks one at random.
     */
    @JsonProperty
    int mineralId;
    /**
     * Absolute mineral amount that completes the quest, i.e. startValue plus the amount to mine;
     * null or zero until activate() can compute it.
     */
    @JsonProperty
    BBNumber needValue;
    /**
     * Digger's amount of the mineral at activation; progress is measured from here.
     */
    @JsonProperty
    BBNumber startValue;

    /**
     * Not serialized, unlike the three fields above, so a restored quest stays inactive until
     * activate() runs.
     */
    private boolean active;

    protected AchievementMineralsCollect() {}
    protected AchievementMineralsCollect(Achievement item) { super(item); }
    protected AchievementMineralsCollect(AchievementData data) { super(data); }
    /**
     * Copies the chosen mineral, target and baseline but not the active flag.
     */
    protected AchievementMineralsCollect(AchievementMineralsCollect model, AchievementData data) {
        super(model, data);

        this.mineralId = model.mineralId;
        this.needValue = model.needValue;
        this.startValue = model.startValue;
    }

    @Override
    public void tick() {
        super.tick();

        if(active) {
            // Completion is polled every tick while active rather than driven by an event.
            checkComplete();
        }
    }

    @Override
    public void activate() {
        active = true;
        Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();

        //init mineral
        if(mineralId == 0) {
            Set<Integer> licenses = CoreManager.getInstance().getGameManager().getState().getBoughtLicenses().keySet();
            // Copied into a list so a random index can be used; MathUtils.random(n) returns 0..n
            // inclusive, so with 3 licenses random(2) yields index 0, 1 or 2.
            List<Integer> list = new LinkedList<>(licenses);

            if(list.size() == 0)
                return;

            mineralId = list.get(MathUtils.random(list.size() - 1));
        }

        //init starting value
        if(startValue == null || startValue.signum() == 0)
            startValue = digger.getMineralsPackStatistic().getAmountOfMineral(mineralId);

        //init need value
        if(needValue == null || needValue.signum() == 0) {
            Mine mine = CoreManager.getInstance().getGameManager().getState().getMine();

            //CORE mine could be not initialized
            if(mine == null)
                return;

            if(mine.getMetaLevel() == null)
                return;

            if(mine.getMetaLevel().getMineralSources() == null)
                return;

            for (MineralSource source : mine.getMetaLevel().getMineralSources()) {
                if(source.getMineralId() != mineralId)
                    continue;

                // Uses the base class count rather than this class's override. Example: source
                // speed 2, digger speed 1.5, base count 10 gives 2 × 15 = 30, plus a start of 100
                // gives needValue 130. If several sources match the mineral, the last one wins.
                needValue = source.getMiningSpeed().multiply(NumberFactory.fromDouble(digger.getMiningSpeed() * super.getNeededCount())).add(startValue);
            }
        }
    }

    @Override
    protected void deactivate() {
        // Resetting to 0 and null makes the next activate() choose a new mineral and recompute
        // both values.
        mineralId = 0;
        startValue = null;
        needValue = null;
        active = false;
    }

    @Override
    public Achievement clone() {
        return new AchievementMineralsCollect(this, getData());
    }

    @Override
    public double getProgress() {
        if (startValue == null) {
            return 0;
        }
        // Example: current amount 115 with startValue 100 gives progress 15.
        return CoreManager.getInstance().getGameManager().getState().getDigger().getMineralsPackStatistic().getAmountOfMineral(mineralId).subtract(startValue).toDouble();
    }

    @Override
    public double getNeededCount() {
        // Returns -1 while not initialised; callers comparing progress against it must allow for
        // this sentinel. Only an active quest retries its activation here.
        if(needValue == null || startValue == null) {
            if(active)
                activate();
            return -1;
        }
        // Example: needValue 130 and startValue 100 give 30; truncate(0) drops any fraction from
        // the speed product.
        return needValue.subtract(startValue).truncate(0).toDouble();
    }

    @Override
    public boolean isShowProgress() {
        return true;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_MINERALS_COLLECT");
    }

    @Override
    public String getLocalizedDescription() {
        // getNeededCount() may return -1 here, and may trigger activate(), if the target is not
        // yet set.
        return String.format(Locale.ENGLISH, LocalizationManager.get("QUEST_MINERALS_COLLECT_DESC"), CurrencyHelper.getLetterFormattedAmount(getNeededCount()), LocalizationManager.get(MineralFactory.getInstance().getMineralById(mineralId).getCaption()));}

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// PRIVATES
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void checkComplete() {
        // Retries activation when an active quest has no mineral yet, or when no target has been
        // computed; the amount check waits until then.
        if (active && mineralId == 0 || needValue == null) {
            activate();
            return;
        }

        BBNumber amount = CoreManager.getInstance().getGameManager().getState().getDigger().getMineralsPackStatistic().getAmountOfMineral(mineralId);
        if (amount == null)
            return;

        // Compared with the absolute needValue, not with progress.
        if (amount.compareTo(needValue) >= 0)
            gotAchievement();
    }
}
