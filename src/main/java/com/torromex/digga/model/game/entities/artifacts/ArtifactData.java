/*
 * Static artifact definition read from JSON, where unknown keys are ignored. It holds the id,
 * caption, level, effect id, hidden flag, prices and requirement lists. Prices are stored in
 * ProtectedBigInteger holders filled through the "price" and "price_cr" setters and handed out as
 * BBNumber. The requirement lists are exposed as lazily created unmodifiable views.
 */
package com.torromex.digga.model.game.entities.artifacts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.torromex.common.ProtectedBigInteger;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArtifactData {

    public int getIdentifier() {
        return identifier;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * For example, "ARTIFACT_BORDELLO" becomes "ARTIFACT_BORDELLO_DESC".
     */
    public String getDetails() {
        return String.format("%s_DESC", getCaption());
    }

    public int getLevel() {
        return level;
    }

    List<AchievementForArtifactRequirement> getRequiredAchievements() {
        // The view is created on first call and cached; it stays null while the JSON supplied no
        // list.
        if (unmodifiableRequiredAchievements == null) {
            if (requiredAchievements != null) {
                unmodifiableRequiredAchievements = Collections.unmodifiableList(requiredAchievements);
            }
        }

        return unmodifiableRequiredAchievements;
    }

    List<Integer> getRequiredArtifacts() {
        if (unmodifiableRequiredArtifacts == null) {
            if (requiredArtifacts != null) {
                unmodifiableRequiredArtifacts = Collections.unmodifiableList(requiredArtifacts);
            }
        }

        return unmodifiableRequiredArtifacts;
    }

    public BBNumber getCoinsPrice() {
        // Builds a BBNumber from the protected value's string form on every call.
        return NumberFactory.fromString(coinsPrice.toString());
    }

    public BBNumber getCrystalPrice() {
        return NumberFactory.fromString(crystalPrice.toString());
    }

    int getEffectId() {
        // An absent or zero "effect_id" means the effect shares the artifact's id, for example id
        // 12 with no effect id gives 12.
        return effectId == 0 ? identifier : effectId;
    }

    @JsonProperty("id")
    private int identifier;

    @JsonProperty("name")
    private String caption;

    @JsonProperty("level")
    private int level;

    @JsonProperty("effect_id")
    private int effectId;

    @JsonProperty("hidden")
    private boolean hidden;

    private ProtectedBigInteger coinsPrice = new ProtectedBigInteger();
    private ProtectedBigInteger crystalPrice = new ProtectedBigInteger();

    @JsonProperty("required_achievements")
    private List<AchievementForArtifactRequirement> requiredAchievements;

    @JsonProperty("required_artifacts")
    private List<Integer> requiredArtifacts;

    private List<AchievementForArtifactRequirement> unmodifiableRequiredAchievements;
    private List<Integer> unmodifiableRequiredArtifacts;

    public boolean isHidden() {
        return hidden;
    }

    @JsonSetter("price")
    private void setCoinsPrice(BBNumber coinsPrice) {
        this.coinsPrice.setValue(coinsPrice);
    }

    @JsonSetter("price_cr")
    private void setCrystalPrice(BBNumber crystalPrice) {
        this.crystalPrice.setValue(crystalPrice);
    }
}
