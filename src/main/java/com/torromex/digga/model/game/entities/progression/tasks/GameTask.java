/*
 * Defines the base of a levelled progression task. Each task pairs a TaskData preset with a level.
 * The event count for the next level is the base count multiplied by the multiplier once per
 * level. Subclasses hook into activate, tick and deactivate, and call taskCompleted when their
 * goal is met; that raises the level or deactivates the task, then notifies the ITaskListener.
 * Quest tasks keep their level on completion and advance only through completeQuest. The nested
 * Builder maps a caption prefix to a concrete subclass, optionally carrying a prototype's level
 * onto new data.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

@JsonDeserialize(using = GameTaskDeserializer.class)
public abstract class GameTask implements Comparable<GameTask> {

    /**
     * Persisted; copied from the data's identifier in each data-taking constructor, and used both
     * as the factory lookup key and as the sort key in compareTo.
     */
    @JsonProperty private int identifier;

    /**
     * Persisted progress: the number of completed levels, starting at 0; the task stays available
     * while this is below the data's max level.
     */
    @JsonProperty protected int level;

    /**
     * Derived and not persisted: base event count times multiplier raised to level, refreshed only
     * by updateValues.
     */
    protected double neededCount;

    /**
     * Preset looked up by identifier; supplies caption, base count, multiplier, max level and the
     * quest flag.
     */
    protected TaskData data;
    /**
     * Notified on every taskCompleted without a null check, so it must be set before any
     * completion can fire.
     */
    protected ITaskListener listener;

    /**
     * Leaves data null, so any getter that reads data throws until a subclass fills it.
     */
    protected GameTask() {}

    /**
     * Don't forget to call after in postInitialize after all variable initialization.
     * @param preset preset for a new achievement
     */
    protected GameTask(TaskData preset) {
        // Order matters: data must be assigned before updateValues reads the base count and
        // multiplier, so a new task starts at level 0 with neededCount equal to the base count.
        // postInitialize runs inside this super constructor, before a subclass's own field
        // initializers execute, so an override sees those fields at their defaults.
        data = preset;
        identifier = preset.getIdentifier();
        level = 0;
        updateValues();
        postInitialize();
    }

    /**
     * Don't forget to call after in postInitialize after all variable initialization.
     * @param prototype current achievement state
     */
    protected GameTask(GameTask prototype) {
        // Rebuilds from the prototype's own data, keeping its level.
        this(prototype, prototype.data);
    }

    /**
     * Don't forget to call after in postInitialize after all variable initialization.
     * @param prototype current achievement state
     * @param newData new achievement parameters
     */
    protected GameTask(GameTask prototype, TaskData newData) {
        // Level comes from the prototype while counts come from newData: a prototype at level 2
        // with new base 5 and multiplier 3 gets neededCount 5×3×3 = 45.
        data = newData;
        identifier = newData.getIdentifier();
        level = prototype.getLevel();
        updateValues();
        postInitialize();
    }

    /**
     * if you want activate some task, you should do it here, not in constructor
     */
    public abstract void activate();

    /**
     * stop updating, clear listeners, etc
     */
    protected abstract void deactivate();

    /**
     * called after all game variables are loaded
     */
    protected void postInitialize() {
    }

    /**
     * updates achievement every game tick
     */
    public void tick() {
    }

    @JsonIgnore()
    public int getIdentifier() {
        return identifier;
    }

    @JsonIgnore()
    public TaskData getData() { return data; }

    @JsonIgnore()
    public int getLevel() {
        return level;
    }

    @JsonIgnore()
    public boolean isAvailable() {
        // With maxLevel 3, levels 0, 1 and 2 are available and level 3 is not; a maxLevel of 0 or
        // less makes the task never available.
        return data.getMaxLevel() > 0 && level < data.getMaxLevel();
    }

    @JsonIgnore()
    public double getNeededCount() {
        return neededCount;
    }

    /**
     * @return Number of events needed to complete this task on previous level.
     * @apiNote This method doesn't work for task level 0! If you need to know how many events needed to get from level 0 to 1,
     * use {@link #getNeededCount()}.
     */
    @JsonIgnore()
    public double getNeededCountForPreLevel() {
        // Repeats the updateValues formula with one level fewer: base 10, multiplier 2, level 3
        // gives preLevel 2 and 40, while neededCount is 80. Level 0 is clamped to 0, so it returns
        // the base count, the same as neededCount.
        double count =  data.getBaseEventCount();
        int preLevel = level > 0 ? level - 1 : level;
        for (int i = 0; i < preLevel; i++) {
            count *= data.getEventCountMultiplier();
        }
        return count;
    }

    @JsonIgnore()
    public String getDetails(boolean pre) {
        // The localization key is the caption with _DESC appended; the needed count of the current
        // or previous level becomes its single format argument.
        String key = String.format("%s%s", getData().getCaption(), "_DESC");
        CurrencyHelper.MultiplierFormattedCurrency formatted = CurrencyHelper.getMultiplierFormattedCurrency(
                pre ? getNeededCountForPreLevel() : getNeededCount(), true);
        String value = CurrencyHelper.getSpaceSeparatedAmount(formatted.value);
        // A non-zero multiplier is shown in brackets before the amount, e.g. multiplier 3 gives
        // "[3] " followed by the value; Locale.ENGLISH keeps the %d formatting independent of the
        // device locale.
        String money = (formatted.multiplier != 0)
                ? String.format(Locale.ENGLISH, "[%d] %s", formatted.multiplier, value)
                : value;
        return LocalizationManager.format(key, money);
    }

    @JsonIgnore()
    public TextureRegion getIconTextureRegion(TextureAtlas atlas) {
        // Fallback icon for tasks that do not override this; libGDX findRegion yields null if the
        // atlas lacks that region.
        return atlas.findRegion("default_circle");
    }

    /**
     * Should be assign before {@link #activate()}
     */
    @JsonIgnore()
    public void setListener(ITaskListener listener) {
        this.listener = listener;
    }

    /**
     * @return Identification of this task (Localization Key).
     */
    @JsonIgnore()
    public String getCaption() {
        return getData().getCaption();
    }

    /**
     * Re-declares Object.clone as public with a GameTask return, so each concrete task must supply
     * its own copy.
     */
    @Override
    public abstract GameTask clone();

    protected void updateValues() {
        // neededCount = base × multiplier^level by repeated multiplication: base 10, multiplier 2
        // gives 10 at level 0 and 40 at level 2. A level of 0 or below skips the loop and leaves
        // the base count.
        double count = data.getBaseEventCount();
        for (int i = 0; i < level; i++) {
            count *= data.getEventCountMultiplier();
        }
        neededCount = count;
    }

    protected final void taskCompleted() {

        // Quest tasks skip this block: their level stays put and only the listener hears of the
        // completion, while completeQuest advances them.
        if(!getData().isQuest()) {

            // The level is raised first so that isAvailable judges the next level: with maxLevel
            // 3, completing level 2 moves to 3, which is unavailable, so the task deactivates
            // instead of recomputing.
            level++;
            if (isAvailable()) {
                updateValues();
            } else {
                deactivate();
            }
        }

        // Runs after the level change and any deactivate, so the listener already sees the new
        // level.
        listener.onTaskComplete();
    }

    /**
     * Assigns only the level; neededCount changes only when updateValues runs.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int compareTo(GameTask o) {
        // Orders by identifier ascending; a null argument makes this task compare as smaller.
        if (o == null) {
            return -1;
        }
        return getIdentifier() - o.getIdentifier();
    }


    public void completeQuest() {
        // Only quest tasks react; for other tasks the call does nothing.
        if(!getData().isQuest()){
            return;
        }
        // Unlike taskCompleted, this always deactivates and does not notify the listener.
        // neededCount is recomputed only while the new level is still available.
        level++;
        if (isAvailable()) {
            updateValues();
        }
        deactivate();
    }

    /**
     * Package-private builder that the factory keeps and reuses. data and prototype persist
     * between calls until clean, so the factory clears them after each build to keep a prototype
     * from reaching the next one.
     */
    static class Builder {
        TaskData data;

        private GameTask prototype;

        Builder setData(TaskData data) {
            this.data = data;
            return this;
        }

        Builder setPrototype(GameTask prototype) {
            this.prototype = prototype;
            return this;
        }

        /**
         * Picks the subclass by the first caption prefix that matches, checked top to bottom, so a
         * new prefix that begins with an existing one must go above it. A prototype is reused only
         * when it is an instance of the chosen subclass; otherwise a fresh level-0 task is built.
         * Null data or an unmatched caption yields null.
         */
        GameTask build() {
            if (data == null) return null;
            else if(data.getCaption().startsWith("ACHIEVEMENT_TOTAL_KILOMETERS")){
                if (prototype != null && prototype instanceof TaskTotalKilometers) {
                    return new TaskTotalKilometers((TaskTotalKilometers) prototype, data);
                } else {
                    return new TaskTotalKilometers(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_TOTAL_COINS")){
                if (prototype != null && prototype instanceof TaskTotalCoins) {
                    return new TaskTotalCoins((TaskTotalCoins) prototype, data);
                } else {
                    return new TaskTotalCoins(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_RECIPES_COUNT")){
                if (prototype != null && prototype instanceof TaskRecipesCount) {
                    return new TaskRecipesCount((TaskRecipesCount) prototype, data);
                } else {
                    return new TaskRecipesCount(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_MINERALS_BY_KIND_")){
                if (prototype != null && prototype instanceof TaskMineralsOfKind) {
                    return new TaskMineralsOfKind((TaskMineralsOfKind) prototype, data);
                } else {
                    return new TaskMineralsOfKind(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_PART_BY_LEVEL_")){
                if (prototype != null && prototype instanceof TaskCraftPartWithLevel) {
                    return new TaskCraftPartWithLevel((TaskCraftPartWithLevel) prototype, data);
                } else {
                    return new TaskCraftPartWithLevel(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_MINERAL_LICENSE_")){
                if (prototype != null && prototype instanceof TaskMineralLicenseOfKind) {
                    return new TaskMineralLicenseOfKind((TaskMineralLicenseOfKind) prototype, data);
                } else {
                    return new TaskMineralLicenseOfKind(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_MINE_MINERAL_TAP")){
                if (prototype != null && prototype instanceof TaskMineralsTap) {
                    return new TaskMineralsTap((TaskMineralsTap) prototype, data);
                } else {
                    return new TaskMineralsTap(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_CLAN_JOIN")){
                if (prototype != null && prototype instanceof TaskClanJoin) {
                    return new TaskClanJoin((TaskClanJoin) prototype, data);
                } else {
                    return new TaskClanJoin(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_DAILY_BONUS_TAKEN")){
                if (prototype != null && prototype instanceof TaskTotalDailyBonus) {
                    return new TaskTotalDailyBonus((TaskTotalDailyBonus) prototype, data);
                } else {
                    return new TaskTotalDailyBonus(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_TOWER_FLOORS")){
                if (prototype != null && prototype instanceof TaskTowerFloors) {
                    return new TaskTowerFloors((TaskTowerFloors) prototype, data);
                } else {
                    return new TaskTowerFloors(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_TOWER_BLOCKS")){
                if (prototype != null && prototype instanceof TaskTowerBlocks) {
                    return new TaskTowerBlocks((TaskTowerBlocks) prototype, data);
                } else {
                    return new TaskTowerBlocks(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_DIG_TIME")) {
                if (prototype != null && prototype instanceof TaskDigTime) {
                    return new TaskDigTime((TaskDigTime) prototype, data);
                } else {
                    return new TaskDigTime(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_BATTERY_PERCENT")) {
                if (prototype != null && prototype instanceof TaskBatteryPercent) {
                    return new TaskBatteryPercent((TaskBatteryPercent) prototype, data);
                } else {
                    return new TaskBatteryPercent(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_CHEST_OPEN")){
                if (prototype != null && prototype instanceof TaskChestOpen) {
                    return new TaskChestOpen((TaskChestOpen) prototype, data);
                } else {
                    return new TaskChestOpen(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_CLAN_DONATION")){
                if (prototype != null && prototype instanceof TaskClanDonationReceived) {
                    return new TaskClanDonationReceived((TaskClanDonationReceived) prototype, data);
                } else {
                    return new TaskClanDonationReceived(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_FORTUNE_OUTCOME")){
                if (prototype != null && prototype instanceof TaskFortuneOutcome) {
                    return new TaskFortuneOutcome((TaskFortuneOutcome) prototype, data);
                } else {
                    return new TaskFortuneOutcome(data);
                }
            }else if(this.data.getCaption().startsWith("ACHIEVEMENT_FORTUNE_COINS_OUTCOME")){
                if (prototype != null && prototype instanceof TaskFortuneCoinsOutcome) {
                    return new TaskFortuneCoinsOutcome((TaskFortuneCoinsOutcome) prototype, data);
                } else {
                    return new TaskFortuneCoinsOutcome(data);
                }
            }else if(this.data.getCaption().startsWith("ACHIEVEMENT_FORTUNE_CHEST_OUTCOME")){
                if (prototype != null && prototype instanceof TaskFortuneChestOutcome) {
                    return new TaskFortuneChestOutcome((TaskFortuneChestOutcome) prototype, data);
                } else {
                    return new TaskFortuneChestOutcome(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_GIRDER_PASS")) {
                if (prototype != null && prototype instanceof TaskGirderPass) {
                    return new TaskGirderPass((TaskGirderPass) prototype, data);
                } else {
                    return new TaskGirderPass(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_PET_CREATE")) {
                if (prototype != null && prototype instanceof TaskPetCreate) {
                    return new TaskPetCreate((TaskPetCreate) prototype, data);
                } else {
                    return new TaskPetCreate(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_PET_ACTIVATION")){
                if (prototype != null && prototype instanceof TaskPetActivation) {
                    return new TaskPetActivation((TaskPetActivation) prototype, data);
                } else {
                    return new TaskPetActivation(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_PART_INSTALL")){
                if (prototype != null && prototype instanceof TaskPartInstall) {
                    return new TaskPartInstall((TaskPartInstall) prototype, data);
                } else {
                    return new TaskPartInstall(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_MINERAL_COLLECT")){
                if (prototype != null && prototype instanceof TaskMineralsCollect) {
                    return new TaskMineralsCollect((TaskMineralsCollect) prototype, data);
                } else {
                    return new TaskMineralsCollect(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_OPEN_SCREEN")){
                if(prototype != null && prototype instanceof TaskOpenScreen){
                    return new TaskOpenScreen(prototype, data);
                } else {
                    return new TaskOpenScreen(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_BOOSTER_ACTIVATION")){
                if(prototype != null && prototype instanceof TaskBoostersActivation){
                    return new TaskBoostersActivation((TaskBoostersActivation)prototype, data);
                } else {
                    return new TaskBoostersActivation(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_INTER_BOOSTER_ACTIVATION")){
                if(prototype != null && prototype instanceof TaskInteractiveBoosterActivation){
                    return new TaskInteractiveBoosterActivation((TaskInteractiveBoosterActivation)prototype, data);
                } else {
                    return new TaskInteractiveBoosterActivation(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_BOX_OPEN")) {
                if (prototype != null && prototype instanceof TaskBoxOpen) {
                    return new TaskBoxOpen((TaskBoxOpen) prototype, data);
                } else {
                    return new TaskBoxOpen(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_BOX_GIFT_COINS")){
                if (prototype != null && prototype instanceof TaskBoxGetCoins) {
                    return new TaskBoxGetCoins((TaskBoxGetCoins) prototype, data);
                } else {
                    return new TaskBoxGetCoins(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_BOX_GIFT_CRYSTALS")){
                if (prototype != null && prototype instanceof TaskBoxGetCrystals) {
                    return new TaskBoxGetCrystals((TaskBoxGetCrystals) prototype, data);
                } else {
                    return new TaskBoxGetCrystals(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_BOX_GIFT_MINERALS")){
                if (prototype != null && prototype instanceof TaskBoxGetMinerals) {
                    return new TaskBoxGetMinerals((TaskBoxGetMinerals) prototype, data);
                } else {
                    return new TaskBoxGetMinerals(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_BOX_GIFT_PET_PARTS")){
                if (prototype != null && prototype instanceof TaskBoxGetPetParts) {
                    return new TaskBoxGetPetParts((TaskBoxGetPetParts) prototype, data);
                } else {
                    return new TaskBoxGetPetParts(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_WATCH_STARS_ADS")){
                if (prototype != null && prototype instanceof TaskWatchStarsAds) {
                    return new TaskWatchStarsAds((TaskWatchStarsAds) prototype, data);
                } else {
                    return new TaskWatchStarsAds(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_TAKE_LEAGUE_REW")){
                if (prototype != null && prototype instanceof TaskTakeLeagueReward) {
                    return new TaskTakeLeagueReward((TaskTakeLeagueReward) prototype, data);
                } else {
                    return new TaskTakeLeagueReward(data);
                }
            } else if(this.data.getCaption().startsWith("ACHIEVEMENT_COINS_COLLECT")){
                if (prototype != null && prototype instanceof TaskCoinsCollect) {
                    return new TaskCoinsCollect((TaskCoinsCollect) prototype, data);
                } else {
                    return new TaskCoinsCollect(data);
                }
            } else {
                return null;
            }
        }
        /**
         * Drops both references so the next generateGameTask starts without a prototype.
         */
        void clean() {
            data = null;
            prototype = null;
        }
    }

}
