/*
 * Two thresholds read by Jackson: a minimum number of days and a minimum purchase sum.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PurchaserConfig {

    /**
     * Bound to min_days even though the field is named days. getMinDays exposes it.
     */
    @JsonProperty("min_days")
    int days;

    @JsonProperty("min_purchase_sum")
    double minPurchaseSum;

    public double getMinPurchaseSum() {
        return minPurchaseSum;
    }

    public int getMinDays() {
        return days;
    }
}
