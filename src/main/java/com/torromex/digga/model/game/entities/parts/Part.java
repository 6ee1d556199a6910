/*
 * Base of the part kinds; Builder picks a subclass from the data caption. Effective power and
 * energy per second come from base data plus additional values in two steps.
 * prepareForRecalculating zeroes the additions and opens a pending state. Callers then set
 * additions, and applyRecalculatedParameters folds them in, scaled by any subscription power. Only
 * the id is serialized.
 */
package com.torromex.digga.model.game.entities.parts;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torromex.digga.model.game.entities.digger.Digger;

import java.util.Locale;

@JsonDeserialize(using = PartDeserializer.class)
@SuppressWarnings("unused")
public abstract class Part {

    public static final int PARTS_COUNT = 6;

    /**
     * Example: kind name K and caption "PART_DRILL_1" give
     * "sprites/digger/K/digger_part_drill_1.png".
     */
    private static final String TEXTURE_FULL_PATH_TEMPLATE = "sprites/digger/%s/digger_%s.png";

    @JsonIgnore
    public abstract PartKind getPartKind();

    @JsonIgnore
    public int getIdentifier() {
        return identifier;
    }

    @JsonIgnore
    public PartData getPartData() {
        return baseData;
    }

    public static String generateTitleFromKind(PartKind kind) {
        // Localization key from the kind's numeric value: a value of 2 gives "PART_2", and the
        // description form gives "PART_2_DESC".
        return String.format(Locale.ENGLISH, "PART_%d", kind.getValue());
    }

    public static String generateDescriptionFromKind(PartKind kind) {
        return String.format(Locale.ENGLISH, "PART_%d_DESC", kind.getValue());
    }

    @JsonIgnore
    public double getPower() {
        return power;
    }

    @JsonIgnore
    private void setPower(double power) {
        this.power = power;
    }

    @JsonIgnore
    public double getEnergyPerSec() {
        return energyPerSec;
    }

    @JsonIgnore
    private void setEnergyPerSec(double energyPerSec) {
        this.energyPerSec = energyPerSec;
    }

    @JsonIgnore
    public double getAdditionalPower() {
        return additionalPower;
    }

    @JsonIgnore
    public void setAdditionalPower(double additionalPower) {
        this.additionalPower = additionalPower;
    }

    @JsonIgnore
    public double getAdditionalEnergyPerSec() {
        return additionalEnergyPerSec;
    }

    @JsonIgnore
    public void setAdditionalEnergyPerSec(double additionalEnergyPerSec) {
        this.additionalEnergyPerSec = additionalEnergyPerSec;
    }

    /**
     * True only for additional power strictly above zero; the stat-title methods return null
     * otherwise.
     */
    @JsonIgnore
    public boolean isHasAdditionalPower() { return additionalPower > 0; }

    public abstract String getBaseStatTitle(Digger basePart);

    public abstract String getAdditionalStatTitle(Digger basePart);

    public abstract void apply(Digger basePart);

    protected Part() {}

    /**
     * Running both steps here sets power and energy per second straight from base data.
     * subscriptionPower is still 0 at this point, so no scaling applies.
     */
    protected Part(PartData partData) {
        baseData = partData;
        identifier = partData.getIdentifier();

        prepareForRecalculating();
        applyRecalculatedParameters();
    }

    /**
     * Only base data is carried over, so the copy's additional values and subscription power start
     * from zero.
     */
    protected Part(Part basePart) {
        this(basePart.baseData);
    }

    public String generateTitle() { return generateTitleFromKind(getPartKind()); }

    public String generateDescription() { return generateDescriptionFromKind(getPartKind()); }

    /*package*/ static class Builder {
        private PartData partData;

        public PartData getPartData() {
            return partData;
        }

        /*package*/ Builder setPartData(PartData partData) {
            this.partData = partData;
            return this;
        }

        /*package*/ Part build() {
            if (partData == null) return null;

            String caption = partData.getCaption();

            if (caption == null) return null;

            Part resultPart = null;

            if (caption.startsWith("PART_ENGINE")) {
                resultPart = new EnginePart(partData);
            } else if (caption.startsWith("PART_DRILL")) {
                resultPart = new DrillPart(partData);
            } else if (caption.startsWith("PART_SCOOP")) {
                resultPart = new ScoopPart(partData);
            } else if (caption.startsWith("PART_CONTAINER")) {
                resultPart = new ContainerPart(partData);
            } else if (caption.startsWith("PART_BATTERY")) {
                resultPart = new BatteryPart(partData);
            }

            return resultPart;
        }
    }

    public void prepareForRecalculating() {
        // While a recalculation is pending, further calls do not zero additions that callers may
        // already have set.
        if (onRecalculate) return;
        additionalPower = 0;
        additionalEnergyPerSec = 0;

        onRecalculate = true;
    }

    public void applyRecalculatedParameters() {
        // Without a pending prepareForRecalculating this does nothing, so changed additions or
        // subscription power stay unapplied.
        if (!onRecalculate) return;
        setPower(baseData.getBasePower() + getAdditionalPower());
        // Example: base 1.5, additional 0.5, subscription 2 gives (1.5 + 0.5) * 2 = 4. A
        // subscription of 0 or less leaves power unscaled; energy per second is never scaled.
        if (subscriptionPower > 0) {
            setPower(getPower() * subscriptionPower);
        }
        setEnergyPerSec(baseData.getBaseEnergyPerSec() + getAdditionalEnergyPerSec());

        onRecalculate = false;
    }

    @Override
    public abstract Part clone();

    /**
     * Only stored; it takes effect at the next prepare and apply cycle.
     */
    public void applySubscriptionPower(float subscriptionPower) {
        this.subscriptionPower = subscriptionPower;
    }

    @JsonIgnore
    public final String getDiggerTextureName() {
        return String.format(TEXTURE_FULL_PATH_TEMPLATE,
                getPartKind().getName(),
                getPartData().getCaption().toLowerCase(Locale.ENGLISH));
    }

    /**
     * The only serialized field; PartDeserializer rebuilds the rest from the factory using this
     * id.
     */
    @JsonProperty("id") private int identifier;
    private PartData baseData;
    private double energyPerSec;
    private double power;
    private double additionalEnergyPerSec;
    private double additionalPower;
    /**
     * True between prepareForRecalculating and applyRecalculatedParameters.
     */
    private boolean onRecalculate;
    private float subscriptionPower;
}
