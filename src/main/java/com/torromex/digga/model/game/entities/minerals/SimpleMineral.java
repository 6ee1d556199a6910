/*
 * A mineral identifier paired with a double amount. Only same-package code can change the amount,
 * through addAmount, which saturates at Double.MAX_VALUE, and reset.
 */
package com.torromex.digga.model.game.entities.minerals;

public class SimpleMineral {
    public final int id;
    private double amount;

    // returns the amount actually added (the sum is clamped to Double.MAX_VALUE)
    double addAmount(double value) {
        double diffDelta = 0;
        if (value != 0) {
            double newAmount = amount + value;
            if (Double.isInfinite(newAmount)) {
                newAmount = Double.MAX_VALUE;
            }
            // With amount at Double.MAX_VALUE and value Double.MAX_VALUE, the sum is infinite and
            // clamped back, so zero is returned.
            diffDelta = newAmount - amount;
            amount = newAmount;
        }
        return diffDelta;
    }

    void reset() {
        amount = 0;
    }

    SimpleMineral(int id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }
}
