/*
 * Base model of a purchasable artifact. It pairs static ArtifactData with the effect data it
 * refers to and a revoke date, and derives a localized title, description, duration and
 * availability from the current game state. The nested Builder, driven by ArtifactFactory, picks
 * the subclass from the caption prefix. Each data-taking constructor ends in postInit, where
 * subclasses parse extra values out of the caption. Only the identifier and revoke date are
 * serialized; ArtifactDeserializer rebuilds everything else through the factory.
 */
package com.torromex.digga.model.game.entities.artifacts;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torromex.common.DateUtils;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.EffectData;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.game.entities.minerals.MineralData;
import com.torromex.digga.model.game.entities.minerals.MineralFactory;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.progression.Achievement;
import com.torromex.digga.model.game.entities.progression.IAchievementModule;
import com.torromex.digga.model.localization.LocalizationManager;

/**
 * Model layer for artifact
 */
@JsonDeserialize(using = ArtifactDeserializer.class)
public abstract class Artifact {

    /**
     * Matches by substring, whereas Builder matches by prefix; a key matching none of the first
     * four prefixes gives null.
     */
    public static Class<? extends Artifact> getClassByNameKey(String nameKey) {
        if (nameKey.contains(SIMPLE_POWER_PART_KEY)) {
            return ArtifactSimplePartPower.class;
        } else if (nameKey.contains(TIMED_POWER_PART_KEY)) {
            return ArtifactTimedPartPower.class;
        } else if (nameKey.contains(BORDELLO_KEY)) {
            return ArtifactBordello.class;
        } else if (nameKey.contains(LUCKY_BONUS_KEY)) {
            return ArtifactLuckyBonus.class;
        } else if (nameKey.contains(SIMPLE_SELL_POWER_MINERAL)) {
            return null;
        } else {
            return null;
        }
    }

    @JsonIgnore
    public final int getIdentifier() {
        return identifier;
    }

    @JsonIgnore
    public final ArtifactData getArtifactData() {
        return artifactData;
    }

    @JsonIgnore
    public final float getActionTime() {
        return actionTime;
    }

    /**
     * Subtracts without clamping, so the remaining action time can drop below zero.
     */
    @JsonIgnore
    public final void reduceActionTime(float delta) {
        actionTime -= delta;
    }

    @JsonIgnore
    public final boolean isActive() {
        return active;
    }

    /**
     * Only this field and identifier are written to JSON; the getters carry JsonIgnore so they add
     * no extra properties.
     */
    @JsonProperty
    private long revokeDate;
    @JsonProperty
    private int identifier;
    /**
     * Resolved from the factory and never serialized; stays null on instances made with the
     * no-argument constructor.
     */
    private ArtifactData artifactData;
    private EffectData effectData;
    /**
     * True only when the effect is not permanent.
     */
    private boolean active;
    /**
     * Starts at the effect's time to revoke and is counted down by callers through
     * reduceActionTime.
     */
    private float actionTime;

    @JsonIgnore
    public final long getRevokeDate() {
        return revokeDate;
    }

    @JsonIgnore
    public final void setRevokeDate(long revokeDate) {
        this.revokeDate = revokeDate;
    }

    /**
     * Leaves every data field unset; subclasses keep a matching constructor.
     */
    protected Artifact() {

    }

    protected Artifact(ArtifactData artifactData) {
        this.identifier = artifactData.getIdentifier();
        this.artifactData = artifactData;
        // The effect id comes from getEffectId, which falls back to the artifact identifier when
        // no effect id was given.
        this.effectData = EffectFactory.getInstance().getDataById(artifactData.getEffectId());

        this.actionTime = this.effectData.getTimeToRevoke();
        this.active = !this.effectData.isPermanent();

        // Runs during superclass construction, before subclass field initializers. Any subclass
        // field assigned here must have no initializer, or the initializer would overwrite it
        // afterwards.
        postInit();
    }

    protected Artifact(Artifact other) {
        this(other, other.artifactData);
    }

    public Artifact(Artifact other, ArtifactData artifactData) {
        this(artifactData);
        // The revoke date is copied after base initialization so the rebuilt artifact keeps the
        // other's timing. postInit runs again below, so overrides must give the same result when
        // repeated.
        this.revokeDate = other.revokeDate;

        postInit();
    }

    /**
     * Returns displayed name of artifact
     */
    public String getTitle() {
        return LocalizationManager.get(getArtifactData().getCaption());
    }

    /**
     * Returns displayed description of artifact
     */
    public String getDescription() {
        // Effect data is looked up by the artifact identifier here; a missing entry yields an
        // empty description.
        EffectData effectData = EffectFactory.getInstance().getDataById(getIdentifier());
        if (effectData == null)
            return "";

        String result = "";
        // Converts the fractional power to a percentage, for example 0.25 becomes 25.
        int power = MathUtils.round(100 * effectData.getPower());
        String partName = "";
        if (this instanceof ArtifactSimplePartPower) {
            ArtifactSimplePartPower artifact = (ArtifactSimplePartPower) this;
            switch (artifact.getPartKind()) {
                case Drill:
                    partName = LocalizationManager.get("STATISTICS_WPS");
                    break;
                case Scoop:
                    partName = LocalizationManager.get("STATISSTICS_EPS");
                    break;
                case Battery:
                    partName = LocalizationManager.get("STATISTICS_ENERGY_CAPACITY");
                    break;
                case Container:
                    partName = LocalizationManager.get("PARTS_SHOP_WAREHOUSE_TITLE");
                    break;
            }
            // The localized pattern receives the percentage first and the part label second.
            result = String.format(LocalizationManager.get("ARTIFACT_SIMPLE_POWER_FOR_PART_DESC"), power, partName);
        } else if (this instanceof ArtifactTimedPartPower) {
            ArtifactTimedPartPower artifact = (ArtifactTimedPartPower) this;

            if (artifact.getPartKind() == PartKind.Scoop) {
                result = LocalizationManager.get("ARTIFACT_TIMED_POWER_FOR_SCOOP_DESC");
            } else if (artifact.getPartKind() == PartKind.Drill) {
                result = LocalizationManager.get("ARTIFACT_TIMED_POWER_FOR_DRILL_DESC");
            }

            // For part kinds other than scoop or drill, result is still empty and formatting keeps
            // it empty.
            result = String.format(result, power);
        } else if (this instanceof ArtifactMineralSellCost) {
            ArtifactMineralSellCost artifact = (ArtifactMineralSellCost) this;

            MineralData mineral = MineralFactory.getInstance().getDataById(artifact.getMineralId());
            // An unknown mineral falls back to partName, which is still empty on this branch.
            String mineralName = mineral != null ? LocalizationManager.get(mineral.getName()) : partName;

            // Builds the key "ARTIFACT_SELL_POWER_FOR_MINERAL_DESC".
            result = LocalizationManager.get(String.format("%s_DESC", SIMPLE_SELL_POWER_MINERAL));
            result = String.format(result, power, mineralName);
        } else if (this instanceof ArtifactBordello) {
            // The details key is the caption followed by "_DESC".
            result = LocalizationManager.get(getArtifactData().getDetails());
        } else if (this instanceof ArtifactLuckyBonus) {
            result = LocalizationManager.get(getArtifactData().getDetails());
        }

        return result;
    }

    /**
     * Returns string describes duration of some temporary artifact
     */
    public String getDuration() {
        EffectData effect = EffectFactory.getInstance().getDataById(getIdentifier());
        if (effect == null)
            return "";

        String result = "";

        // Only timed artifacts get a duration; every other kind returns an empty string.
        if (this instanceof ArtifactTimedPartPower) {

            // Time to revoke is multiplied by 1000 to turn seconds into milliseconds.
            DateUtils.DateDiff diff = DateUtils.diffFromZero((long) effect.getTimeToRevoke() * 1000);

            // Shows the largest unit whose total is positive. For example, zero days with a
            // positive hour total shows hours. If no total is positive, the result stays empty.
            if (diff.totalDays > 0) {
                result = String.format("%s %s", diff.days, LocalizationManager.format("COUNTED_DAYS", diff.days));
            } else if (diff.totalHours > 0) {
                result = String.format("%s %s", diff.hours, LocalizationManager.format("COUNTED_HOURS", diff.hours));
            } else if (diff.totalMinutes > 0) {
                result = String.format("%s %s", diff.minutes, LocalizationManager.format("COUNTED_MINUTES", diff.minutes));
            }
        }

        return result;
    }

    public Effect createEffect() {
        return EffectFactory.getInstance().generateEffect(this.effectData.getIdentifier());
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares identifiers only, so artifacts of different subclasses or with
        // different revoke dates can still be equal.
        return obj instanceof Artifact && equals((Artifact) obj);
    }

    public boolean equals(Artifact artifact) {
        return artifact != null && identifier == artifact.identifier;
    }

    @JsonIgnore
    public long getLeftTime() {
        // Measures against the anti-cheat manager's application timer, not the system clock.
        long actualTime = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();
        return getLeftTime(actualTime);
    }

    @JsonIgnore
    public long getLeftTime(long actualTime) {
        // Positive while the revoke date lies ahead, negative once it has passed.
        return revokeDate - actualTime;
    }

    /**
     * Checks - is artifact available by requirements(required achievements or artifacts)
     *
     */
    @JsonIgnore
    public boolean isAvailable() {
        IGameState state = CoreManager.getInstance().getGameManager().getState();

        // A null list means no requirement of that kind.
        if (artifactData.getRequiredArtifacts() != null) {
            for (Integer id : artifactData.getRequiredArtifacts()) {
                if (!state.isArtifactBought(id)) {
                    return false;
                }
            }
        }

        IAchievementModule achievementModule = CoreManager.getInstance().getGameManager().getState().getProgression().achievementModule();

        if (artifactData.getRequiredAchievements() != null) {
            for (AchievementForArtifactRequirement requiredAchievement : artifactData.getRequiredAchievements()) {
                Achievement completedAchievement = achievementModule.getCompletedAchievement(requiredAchievement.getIdentifier());
                // Fails when the achievement is not completed or its level is too low. For
                // example, requiring level 2 fails against a completion at level 1.
                if (!(completedAchievement != null && completedAchievement.getLevel() >= requiredAchievement.getLevel())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * By default there is no icon; subclasses with an atlas region override this.
     */
    public TextureRegion getIconTextureRegion(TextureAtlas atlas) {
        return null;
    }

    /**
     * Hook for subclasses to derive fields from the artifact data once it is set.
     */
    protected void postInit() {
    }

    /**
     * Mutable builder reused by ArtifactFactory. Callers set data and optionally a prototype, call
     * build, then clean.
     */
    static class Builder {

        ArtifactData getData() {
            return data;
        }

        Builder setData(ArtifactData data) {
            this.data = data;
            return this;
        }

        Artifact getPrototype() {
            return prototype;
        }

        Builder setPrototype(Artifact prototype) {
            this.prototype = prototype;
            return this;
        }

        private ArtifactData data;
        private Artifact prototype;

        /**
         * Returns null for missing data, a missing caption, or a caption with no known prefix.
         */
        Artifact build() {
            if (data == null)
                return null;

            String caption = data.getCaption();
            if (caption == null)
                return null;

            // None of the prefixes is a prefix of another, so the order of these checks does not
            // change the result.
            if (caption.startsWith(SIMPLE_POWER_PART_KEY)) {
                // When a prototype is set, the new artifact takes its revoke date.
                return this.prototype == null ? new ArtifactSimplePartPower(data) : new ArtifactSimplePartPower(prototype, data);
            }
            if (caption.startsWith(TIMED_POWER_PART_KEY)) {
                return this.prototype == null ? new ArtifactTimedPartPower(data) : new ArtifactTimedPartPower(prototype, data);
            }
            if (caption.startsWith(BORDELLO_KEY)) {
                return this.prototype == null ? new ArtifactBordello(data) : new ArtifactBordello(prototype, data);
            }
            if (caption.startsWith(LUCKY_BONUS_KEY)) {
                return this.prototype == null ? new ArtifactLuckyBonus(data) : new ArtifactLuckyBonus(prototype, data);
            }
            if (caption.startsWith(SIMPLE_SELL_POWER_MINERAL)) {
                return this.prototype == null ? new ArtifactMineralSellCost(data) : new ArtifactMineralSellCost(prototype, data);
            }
            return null;
        }

        /**
         * Clears both fields so a prototype cannot carry over into the next build.
         */
        void clean() {
            data = null;
            prototype = null;
        }
    }

    /**
     * Caption prefixes that select the subclass; subclasses strip them to read the numbers that
     * follow.
     */
    private static final String SIMPLE_POWER_PART_KEY = "ARTIFACT_SIMPLE_POWER_FOR_PART";
    private static final String TIMED_POWER_PART_KEY = "ARTIFACT_TIMED_POWER_FOR_PART";
    private static final String BORDELLO_KEY = "ARTIFACT_BORDELLO";
    private static final String LUCKY_BONUS_KEY = "ARTIFACT_LUCKY_BONUS";
    private static final String SIMPLE_SELL_POWER_MINERAL = "ARTIFACT_SELL_POWER_FOR_MINERAL";
}
