package com.torromex.digga.model.game.entities.minerals;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The Class MineralLicense.
 */
public class MineralLicense {

    /**
     * The data.
     */
    private MineralLicenseData data;

    /**
     * The identifier.
     */
    @JsonProperty
    private int identifier;

    /**
     * The sell multiplier.
     */
    private float sellMultiplier;

    /**
     * The additional sell multiplier.
     */
    private float additionalSellMultiplier;

    /**
     * The on recalculate.
     */
    private boolean onRecalculate;

    /**
     * Gets the identifier.
     *
     * @return the identifier
     */
    @JsonIgnore
    public int getIdentifier() {
        return identifier;
    }

    /**
     * Gets the data.
     *
     * @return the data
     */
    @JsonIgnore
    public MineralLicenseData getData() {
        return data;
    }

    /**
     * Gets the sell multiplier.
     *
     * @return the sell multiplier
     */
    @JsonIgnore
    public float getSellMultiplier() {
        return sellMultiplier;
    }

    /**
     * Gets the additional sell multiplier.
     *
     * @return the additional sell multiplier
     */
    public float getAdditionalSellMultiplier() {
        return additionalSellMultiplier;
    }

    /**
     * Sets the additional sell multiplier.
     *
     * @param additionalSellMultiplier the new additional sell multiplier
     */
    public void setAdditionalSellMultiplier(float additionalSellMultiplier) {
        this.additionalSellMultiplier = additionalSellMultiplier;
    }

    /**
     * Instantiates a new mineral license.
     */
    private MineralLicense() {

    }

    /**
     * Instantiates a new mineral license from his data
     * Initializes fields and multipliers.
     *
     * @param data the data
     */
    public MineralLicense(MineralLicenseData data) {
        this.data = data;
        identifier = data.getIdentifier();
        sellMultiplier = data.getBaseSellMultiplier();
        // Runs prepare and apply at once, so the sell multiplier starts at the base value with
        // nothing added.
        recalculate();
    }

    /**
     * Instantiates a new mineral license. Used for copying
     *
     * @param other the other
     */
    public MineralLicense(MineralLicense other) {
        this(other, other.getData());
    }

    /**
     * Instantiates a new mineral license with mineral license data.
     *
     * @param other the other
     * @param data  the data
     */
    public MineralLicense(MineralLicense other, MineralLicenseData data) {
        this.data = data;
        identifier = other.getIdentifier();
        // The copy takes its multiplier from the given data, not from the other license, so
        // bonuses applied to the other are not carried over.
        sellMultiplier = data.getBaseSellMultiplier();
        recalculate();
    }

    /**
     * Recalculate.
     */
    private void recalculate() {
        prepareForRecalculating();
        applyRecalculatedParameters();
    }

    /**
     * Prepare for recalculating.
     */
    public void prepareForRecalculating() {
        // Repeat calls during a pass return early, so bonuses added between prepare and apply are
        // not reset.
        if (onRecalculate) {
            return;
        }
        additionalSellMultiplier = 0;
        onRecalculate = true;
    }

    /**
     * Apply recalculated parameters.
     */
    public void applyRecalculatedParameters() {
        // onRecalculate is never cleared, so after the first pass every later prepare returns
        // early and does not zero the bonus.
        if (!onRecalculate) {
            return;
        }
        // The final multiplier is the base plus the bonus collected since prepare, e.g. 1.5 + 0.25
        // = 1.75; the bonus is then reset.
        sellMultiplier = getData().getBaseSellMultiplier() + additionalSellMultiplier;
        additionalSellMultiplier = 0;
    }
}
