/*
 * Tracks double amounts per mineral identifier, creating an entry on first use, together with a
 * total. The total is adjusted by the deltas that SimpleMineral.addAmount reports. downscale and
 * reduceToSingleMineral rewrite amounts in place, walking the map in its iteration order.
 */
package com.torromex.digga.model.game.entities.minerals;

import com.badlogic.gdx.math.MathUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SimpleMineralsPack {
    /**
     * Changes only by the amounts minerals actually absorbed, so clamping at Double.MAX_VALUE is
     * reflected in it.
     */
    private double totalAmount;
    private Map<Integer, SimpleMineral> identifierToMinerals = new HashMap<>();

    void addMineralAmount(int identifier, double amount) {
        // Zero, negative and NaN amounts are ignored; infinities are clamped before reaching the
        // mineral.
        if (amount <= 0) return;

        if (Double.isInfinite(amount)) {
            amount = Double.MAX_VALUE;
        }

        SimpleMineral targetMineral = getMineralInstance(identifier);
        if (targetMineral == null) return;

        double diff = targetMineral.addAmount(amount);
        totalAmount += diff;
    }

    public void clear() {
        for (SimpleMineral mineral: identifierToMinerals.values()) {
            mineral.reset();
        }
        totalAmount = 0;
    }

    private SimpleMineral getMineralInstance(int identifier) {
        SimpleMineral mineral = identifierToMinerals.get(identifier);
        if (mineral == null) {
            mineral = new SimpleMineral(identifier);
            identifierToMinerals.put(identifier, mineral);
        }
        return mineral;
    }

    double getTotalAmount() {
        return totalAmount;
    }

    /**
     * An infinite limit means the current total is the cap. Example: multiplier 0.5, limit 4,
     * minerals 5 then 6. floor(2.5) = 2 leaves 2; floor(3) = 3 is capped to 2, leaving 0, and the
     * loop breaks. Minerals after the break keep their old amounts.
     */
    void downscale(double multiplier, double amountLimit) {
        double remainingAmount = Double.isInfinite(amountLimit) ? this.totalAmount : amountLimit;
        for (SimpleMineral mineral : this.allMinerals()) {
            double mineralAmount = mineral.getAmount();
            this.totalAmount -= mineralAmount;

            // calculate raw
            double targetAmount = Math.floor(mineralAmount * multiplier);
            if (targetAmount > remainingAmount) {
                targetAmount = remainingAmount;
            }

            // put to mineral & total
            mineral.reset();
            mineral.addAmount(targetAmount);
            this.totalAmount += targetAmount;

            remainingAmount -= targetAmount;
            if (remainingAmount <= 0) {
                break;
            }
        }
    }

    /**
     * Minerals below 1 are cleared. Among the rest, each later candidate replaces the current pick
     * on a coin flip and the losers are cleared. The surviving mineral is set to exactly 1, or the
     * pack ends empty.
     */
    void reduceToSingleMineral() {
        this.totalAmount = 0;
        SimpleMineral targetMineral = null;
        for (SimpleMineral mineral : allMinerals()) {
            if (mineral.getAmount() < 1) {
                mineral.reset();
                continue;
            }

            if (targetMineral != null) {
                if (!MathUtils.randomBoolean()) {
                    mineral.reset();
                    continue;
                }
                targetMineral.reset();
            }
            targetMineral = mineral;
        }

        if (targetMineral != null) {
            targetMineral.reset();
            targetMineral.addAmount(1);
            this.totalAmount = 1;
        }
    }

    /**
     * A live view of the map's values: changes to the map show through, and removing through it
     * would remove map entries.
     */
    Collection<SimpleMineral> allMinerals() {
        return identifierToMinerals.values();
    }
}
