/*
 * Base for leveled achievements and quests. Each instance pairs an AchievementData definition with
 * a saved level, and derives the count needed for the next level as the base event count
 * multiplied by the event count multiplier once per level. Subclasses listen for game events in
 * activate(), stop listening in deactivate(), and call gotAchievement() when their own counter
 * reaches getNeededCount(); that call either reports a quest completion or raises the level and
 * notifies the listener. The nested Builder picks the matching subclass from a definition's
 * caption prefix and can carry over state from a prototype of the same subclass.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

/**
 * JSON reading of any Achievement-typed value is handed to AchievementDeserializer.
 */
@JsonDeserialize(using = AchievementDeserializer.class)
public abstract class Achievement {

    @JsonProperty
    protected int level;

    /**
     * Target count for the current level; in this class only updateValues() sets it, so it stays
     * zero for instances built by the no-argument constructor.
     */
    protected double neededCount;
    protected AchievementData data;

    @JsonProperty
    private int identifier;
    /**
     * Receives the completion and removal callbacks. It is set through the package-private
     * setListener, and must be non-null before gotAchievement() runs, because that method calls it
     * without a check.
     */
    protected AchievementListener listener;

    /**
     * Leaves data, listener and neededCount unset; the subclasses' no-argument constructors chain
     * here.
     */
    protected Achievement() {
        //nothing
    }

    /**
     * Starts a fresh achievement at level 0: the identifier comes from the definition, neededCount
     * becomes the base event count, and then the postInitialize hook runs.
     */
    protected Achievement(AchievementData data) {
        this.data = data;
        identifier = data.getIdentifier();
        this.level = 0;
        updateValues();
        // postInitialize runs inside the superclass constructor, so an override sees subclass
        // fields before the subclass constructor body assigns them, for example a counter copied
        // from a prototype.
        postInitialize();
    }

    protected Achievement(Achievement prototype) {
        this(prototype, prototype.data);
    }

    /**
     * Keeps the prototype's level but takes the identifier and counts from the given definition,
     * so a changed definition gives a new neededCount for the same level; subclass counters are
     * copied by the subclass constructors, not here.
     */
    protected Achievement(Achievement prototype, AchievementData data) {
        this.data = data;
        identifier = data.getIdentifier();
        this.level = prototype.getLevel();
        updateValues();
        postInitialize();
    }

    public @JsonIgnore int getIdentifier() {
        return identifier;
    }

    public @JsonIgnore AchievementData getData() {
        return data;
    }

    public @JsonIgnore int getLevel() {
        return level;
    }

    /**
     * True while levels remain. A maxLevel of 0 or less is never available, and a level equal to
     * maxLevel is finished; for example, maxLevel 3 is available at levels 0, 1 and 2.
     */
    public @JsonIgnore boolean isAvailable() {
        return data.getMaxLevel() > 0 && (level < data.getMaxLevel());
    }

    public @JsonIgnore double getNeededCount() {
        return neededCount;
    }

    /**
     * Count for the level before the current one: base times the multiplier raised to level minus
     * one, with levels 0 and 1 both giving the base. Example: base 10, multiplier 2, level 3 gives
     * 40 here while getNeededCount() gives 80.
     */
    public @JsonIgnore double getNeededCountForPreLevel() {
        double res = data.getBaseEventCount();
        // Local copy, so the decrement below leaves the field unchanged.
        int level = this.level;
        if (level > 0) {
            level -= 1;
        }
        for (int i = 0; i < level; i++) {
            res *= data.getEventCountMultiplier();
        }
        return res;
    }

    /**
     * Builds the localized description from the caption key with _DESC appended, filling in either
     * the current or the previous level's count as formatted by CurrencyHelper.
     */
    public @JsonIgnore String getDetails(boolean forPreLevel) {
        String caption = String.format("%s_DESC", getData().getCaption());

        CurrencyHelper.MultiplierFormattedCurrency itemData = CurrencyHelper.getMultiplierFormattedCurrency(forPreLevel ? getNeededCountForPreLevel() : getNeededCount(), true);
        String value = CurrencyHelper.getSpaceSeparatedAmount(itemData.value);

        String result;
        // A nonzero multiplier from CurrencyHelper goes in as a bracketed prefix before the
        // space-separated amount, e.g. multiplier 2 and value "15" give "[2] 15"; Locale.ENGLISH
        // keeps the %d digits ASCII.
        if (itemData.multiplier != 0) {
            String letter = String.format(Locale.ENGLISH, "[%d] %s", itemData.multiplier, value);
            result = LocalizationManager.format(caption, letter);
        } else {
            result = LocalizationManager.format(caption, value);
        }
        return result;
    }

    /**
     * Default icon region; subclasses may override it to supply their own.
     */
    public @JsonIgnore TextureRegion getIconTextureRegion(TextureAtlas atlas) {
        return atlas.findRegion("default_circle");
    }

    /**
     * activate starts listening for the events that advance progress; deactivate stops it and is
     * called from completeQuest() and gotAchievement().
     */
    public abstract void activate();

    protected abstract void deactivate();

    @Override
    public abstract Achievement clone();

    /**
     * Per-update hook, empty by default.
     */
    public void tick() {
        //nothing
    }

    protected void postInitialize() {
        //nothing
    }

    /**
     * Sets the level directly without calling updateValues(), so neededCount keeps the target of
     * the previous level until something recomputes it.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    @JsonIgnore
    void setListener(AchievementListener listener) {
        this.listener = listener;
    }

    public @JsonIgnore String getCaption() {
        return getData().getCaption();
    }

    /**
     * Finishes a quest after its completion was reported; non-quests return immediately. Otherwise
     * the level rises, neededCount is recomputed only if levels remain, the event subscription is
     * dropped, and the listener, if any, is told the quest was removed. Subclass counters are not
     * reset here.
     */
    public void completeQuest() {
        if (!getData().isQuest()) {
            return;
        }

        level++;
        if (isAvailable()) {
            updateValues();
        }
        deactivate();

        if (listener != null) {
            listener.onQuestRemoved(this);
        }
    }

    /**
     * neededCount is base times multiplier to the power of level, by repeated multiplication; e.g.
     * base 10, multiplier 1.5, level 2 gives 22.5, and level 0 gives the base itself.
     */
    protected void updateValues() {
        double count = data.getBaseEventCount();
        for (int i = 0; i < level; i++) {
            count *= data.getEventCountMultiplier();
        }
        neededCount = count;
    }

    /**
     * Called by subclasses when their counter reaches neededCount. A quest only reports completion
     * and keeps its level and subscription until completeQuest(). Any other achievement rises one
     * level and notifies the listener, which sees the new level but still the old neededCount. It
     * then either gets the next target or, at the last level, stops listening.
     */
    protected final void gotAchievement() {
        if (getData().isQuest()) {
            listener.onQuestComplete(this);
        } else {
            level++;
            listener.onAchievementComplete(this);
            if (isAvailable()) {
                updateValues();
            } else {
                deactivate();
            }
        }
    }

    /**
     * Creates the subclass instance for a definition, chosen by caption prefix.
     */
    static class Builder {

        AchievementData data;
        private Achievement prototype;

        Builder setData(AchievementData data) {
            this.data = data;
            return this;
        }

        Builder setPrototype(Achievement prototype) {
            this.prototype = prototype;
            return this;
        }

        /**
         * Returns null when no data is set or no prefix matches. For each prefix, a prototype of
         * that same subclass passes its level and state to the new instance; a prototype of
         * another type is ignored and a level-0 instance is built.
         */
        Achievement build() {
            if (data == null) {
                return null;
            }

            if (data.getCaption().startsWith("ACHIEVEMENT_TOTAL_KILOMETERS")) {
                if (prototype != null && prototype instanceof AchievementTotalKilometers) {
                    return new AchievementTotalKilometers((AchievementTotalKilometers) prototype, data);
                } else {
                    return new AchievementTotalKilometers(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_TOTAL_COINS")) {
                if (prototype != null && prototype instanceof AchievementTotalCoins) {
                    return new AchievementTotalCoins((AchievementTotalCoins) prototype, data);
                } else {
                    return new AchievementTotalCoins(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_RECIPES_COUNT")) {
                if (prototype != null && prototype instanceof AchievementRecipesCount) {
                    return new AchievementRecipesCount((AchievementRecipesCount) prototype, data);
                } else {
                    return new AchievementRecipesCount(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_MINERALS_BY_KIND_")) {
                if (prototype != null && prototype instanceof AchievementMineralsOfKind) {
                    return new AchievementMineralsOfKind((AchievementMineralsOfKind) prototype, data);
                } else {
                    return new AchievementMineralsOfKind(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_PART_BY_LEVEL_")) {
                if (prototype != null && prototype instanceof AchievementCraftPartWithLevel) {
                    return new AchievementCraftPartWithLevel((AchievementCraftPartWithLevel) prototype, data);
                } else {
                    return new AchievementCraftPartWithLevel(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_MINERAL_LICENSE_")) {
                if (prototype != null && prototype instanceof AchievementMineralLicenseOfKind) {
                    return new AchievementMineralLicenseOfKind((AchievementMineralLicenseOfKind) prototype, data);
                } else {
                    return new AchievementMineralLicenseOfKind(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_MINE_MINERAL_TAP")) {
                if (prototype != null && prototype instanceof AchievementMineralsTap) {
                    return new AchievementMineralsTap((AchievementMineralsTap) prototype, data);
                } else {
                    return new AchievementMineralsTap(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_CLAN_JOIN")) {
                if (prototype != null && prototype instanceof AchievementClanJoin) {
                    return new AchievementClanJoin((AchievementClanJoin) prototype, data);
                } else {
                    return new AchievementClanJoin(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_DAILY_BONUS_TAKEN")) {
                if (prototype != null && prototype instanceof AchievementTotalDailyBonus) {
                    return new AchievementTotalDailyBonus((AchievementTotalDailyBonus) prototype, data);
                } else {
                    return new AchievementTotalDailyBonus(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_TOWER_FLOORS")) {
                if (prototype != null && prototype instanceof AchievementTowerFloors) {
                    return new AchievementTowerFloors((AchievementTowerFloors) prototype, data);
                } else {
                    return new AchievementTowerFloors(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_TOWER_BLOCKS")) {
                if (prototype != null && prototype instanceof AchievementTowerBlocks) {
                    return new AchievementTowerBlocks((AchievementTowerBlocks) prototype, data);
                } else {
                    return new AchievementTowerBlocks(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_DIG_TIME")) {
                if (prototype != null && prototype instanceof AchievementDigTime) {
                    return new AchievementDigTime((AchievementDigTime) prototype, data);
                } else {
                    return new AchievementDigTime(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_CHEST_OPEN")) {
                if (prototype != null && prototype instanceof AchievementChestOpen) {
                    return new AchievementChestOpen((AchievementChestOpen) prototype, data);
                } else {
                    return new AchievementChestOpen(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_FORTUNE_OUTCOME")) {
                if (prototype != null && prototype instanceof AchievementFortuneOutcome) {
                    return new AchievementFortuneOutcome((AchievementFortuneOutcome) prototype, data);
                } else {
                    return new AchievementFortuneOutcome(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_GIRDER_PASS")) {
                if (prototype != null && prototype instanceof AchievementGirderPass) {
                    return new AchievementGirderPass((AchievementGirderPass) prototype, data);
                } else {
                    return new AchievementGirderPass(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_PET_ACTIVATION")) {
                if (prototype != null && prototype instanceof AchievementPetActivation) {
                    return new AchievementPetActivation(prototype, data);
                } else {
                    return new AchievementPetActivation(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_PART_INSTALL")) {
                if (prototype != null && prototype instanceof AchievementPartInstall) {
                    return new AchievementPartInstall((AchievementPartInstall) prototype, data);
                } else {
                    return new AchievementPartInstall(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_MINERAL_COLLECT")) {
                if (prototype != null && prototype instanceof AchievementMineralsCollect) {
                    return new AchievementMineralsCollect((AchievementMineralsCollect) prototype, data);
                } else {
                    return new AchievementMineralsCollect(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_OPEN_SCREEN")) {
                if (prototype != null && prototype instanceof AchievementOpenScreen) {
                    return new AchievementOpenScreen(prototype, data);
                } else {
                    return new AchievementOpenScreen(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_BOOSTER_ACTIVATION")) {
                if (prototype != null && prototype instanceof AchievementBoostersActivation) {
                    return new AchievementBoostersActivation((AchievementBoostersActivation) prototype, data);
                } else {
                    return new AchievementBoostersActivation(data);
                }
            } else if (data.getCaption().startsWith("ACHIEVEMENT_COINS_COLLECT")) {
                if (prototype != null && prototype instanceof AchievementCoinsCollect) {
                    return new AchievementCoinsCollect((AchievementCoinsCollect) prototype, data);
                } else {
                    return new AchievementCoinsCollect(data);
                }
            }
            return null;
        }

        /**
         * Clears only the definition, so build() returns null until setData is called again; the
         * prototype stays set.
         */
        void clean() {
            data = null;
        }
    }
}
