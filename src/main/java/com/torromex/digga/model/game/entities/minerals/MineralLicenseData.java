package com.torromex.digga.model.game.entities.minerals;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.torromex.common.ProtectedBigInteger;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

/**
 * The Class MineralLicenseData.
 */
public class MineralLicenseData {

    /**
     * The identifier.
     */
    @JsonProperty("id")
    private int identifier;

    /**
     * The name.
     */
    @JsonProperty("name")
    private String name;

    /**
     * The crystal price.
     */
    private ProtectedBigInteger crystalPrice;

    /**
     * The coins price.
     */
    private ProtectedBigInteger coinsPrice;

    /**
     * The base sell multiplier.
     */
    @JsonProperty("base_sell_multiplier")
    private float baseSellMultiplier;

    /**
     * Gets the identifier.
     *
     * @return the identifier
     */
    public int getIdentifier() {
        return identifier;
    }

    /**
     * Gets the coins price.
     *
     * @return the coins price
     */
    public BBNumber getCoinsPrice() {
        // Prices are kept as ProtectedBigInteger and turned back into a BBNumber through their
        // string form on each read.
        return NumberFactory.fromString(coinsPrice.toString());
    }

    /**
     * Gets the crystal price.
     *
     * @return the crystal price
     */
    public BBNumber getCrystalPrice() {
        return NumberFactory.fromString(crystalPrice.toString());
    }

    /**
     * Gets the base sell multiplier.
     *
     * @return the base sell multiplier
     */
    public float getBaseSellMultiplier() {
        return baseSellMultiplier;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the coins price.
     *
     * @param coinsPrice the new coins price
     */
    @JsonSetter("price")
    private void setCoinsPrice(BBNumber coinsPrice) {
        // The JSON key "price" sets the coin price and "price_cr" sets the crystal price; each is
        // wrapped on assignment.
        this.coinsPrice = new ProtectedBigInteger(coinsPrice);
    }

    /**
     * Sets the crystal price.
     *
     * @param crystalPrice the new crystal price
     */
    @JsonSetter("price_cr")
    private void setCrystalPrice(BBNumber crystalPrice) {
        this.crystalPrice = new ProtectedBigInteger(crystalPrice);
    }
}
