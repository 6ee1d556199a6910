/*
 * Holds a digger's base rates, capacities and permitted part level as read from JSON by Jackson.
 * Each getter returns its stored value unchanged. DiggerStatistic multiplies the rates and
 * capacities by part power to get the digger's figures.
 */
package com.torromex.digga.model.game.entities.digger;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DiggerData {
    /**
     * Dps means digging per second
     */
    @JsonProperty("dig_per_second_dps")
    private double baseWattSpendingSpeed;

    /**
     * Mps means minerals per second
     */
    @JsonProperty("minerals_per_second_mps")
    private double baseMiningSpeed;

    /**
     * Cps means chests per second
     */
    @JsonProperty("chests_per_second_cps")
    private double baseChestPerSecond;

    /**
     * DiggerStatistic uses this as the battery multiplier: battery base power times this value
     * gives the energy capacity.
     */
    @JsonProperty("energy_capacity")
    private double baseEnergyCapacity;

    @JsonProperty("mineral_capacity")
    private double baseMineralBoxCapacity;

    @JsonProperty("permitted_part_level")
    private int basePermittedLevel;

    public double getBaseWattSpendingSpeed() {
        return baseWattSpendingSpeed;
    }

    public double getBaseMiningSpeed() {
        return baseMiningSpeed;
    }

    public double getBaseChestPerSecond() {
        return baseChestPerSecond;
    }

    public double getBaseEnergyCapacity() {
        return baseEnergyCapacity;
    }

    public double getBaseMineralBoxCapacity() {
        return baseMineralBoxCapacity;
    }

    public int getBasePermittedLevel() {
        return basePermittedLevel;
    }
}
