package com.torromex.digga.model.shop.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.PurchaserConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the player has paid in real money (the items' equivalents) and when; the purchaser kind
 * follows from it and the configured thresholds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaserInfo {

    /**
     * Ordered by priority: offers fall back from a player's kind to the next kind up.
     */
    public enum Kind {
        NON_PAYING(0),
        MINNOW(1),
        DOLPHIN(2),
        WHALE(3);

        public final int priority;

        Kind(int priority) {
            this.priority = priority;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Purchase {
        @JsonProperty
        long time;
        @JsonProperty
        double sum;
    }

    @JsonProperty
    private List<Purchase> purchases = new ArrayList<>();

    public void addPurchase(double sum, long time) {
        Purchase purchase = new Purchase();
        purchase.sum = sum;
        purchase.time = time;
        purchases.add(purchase);
    }

    @JsonIgnore
    public double getTotalSpent() {
        double total = 0;
        for (Purchase purchase : purchases) {
            total += purchase.sum;
        }
        return total;
    }

    /**
     * The highest kind whose threshold the purchases of its last min_days days (all purchases when
     * min_days is 0) reach; NON_PAYING without purchases or configuration.
     */
    private Kind getKind(Map<Kind, PurchaserConfig> configuration, long now) {
        Kind result = Kind.NON_PAYING;
        if (configuration == null || purchases.isEmpty()) {
            return result;
        }
        for (Map.Entry<Kind, PurchaserConfig> entry : configuration.entrySet()) {
            PurchaserConfig config = entry.getValue();
            long from = config.getMinDays() > 0 ? now - config.getMinDays() * 24L * 60 * 60 * 1000 : Long.MIN_VALUE;
            double sum = 0;
            for (Purchase purchase : purchases) {
                if (purchase.time >= from) {
                    sum += purchase.sum;
                }
            }
            if (sum >= config.getMinPurchaseSum() && entry.getKey().priority > result.priority) {
                result = entry.getKey();
            }
        }
        return result;
    }

    @JsonIgnore
    public Kind getKind() {
        return getKind(GameConfiguration.getInstance().getPurchaserConfiguration(), System.currentTimeMillis());
    }
}
