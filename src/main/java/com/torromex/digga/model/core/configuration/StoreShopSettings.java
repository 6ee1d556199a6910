/*
 * Store shop configuration read by Jackson. It holds timers for an expensive sale, two maps from
 * integer keys to StoreShopItem for the normal and subscriber orderings, and two on/off flags,
 * each with an hours value. Getters return the stored maps themselves, so any change a caller
 * makes is seen by every other holder of this object.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.controller.actors.shop.tabControllers.store.StoreShopItem;

import java.util.Map;

public class StoreShopSettings {

    @JsonProperty("expensive_sale_timer")
    private long expensiveSaleTimer;

    @JsonProperty("expensive_sale_duration")
    private long expensiveSaleDuration;

    /**
     * Jackson converts the string keys of the JSON object to Integer, so a key that is not a
     * number fails deserialization.
     */
    @JsonProperty("order")
    private Map<Integer, StoreShopItem> order;

    /**
     * Same shape as order, used for subscribers. It is null if the key is absent.
     */
    @JsonProperty("subscriber_order")
    private Map<Integer, StoreShopItem> subscriberOrder;

    /**
     * Each active flag is read separately from its hours value, and this class does not tie the
     * two together.
     */
    @JsonProperty("antimonster_active")
    private boolean antimonsterActive;

    @JsonProperty("antimonster_hours")
    private float antimonsterHours;

    @JsonProperty("antiad_active")
    private boolean antiadActive;

    @JsonProperty("antiad_hours")
    private float antiadHours;

    public long getExpensiveSaleTimer() {
        return expensiveSaleTimer;
    }

    public long getExpensiveSaleDuration() {
        return expensiveSaleDuration;
    }

    public Map<Integer, StoreShopItem> getOrder() {
        return order;
    }

    public Map<Integer, StoreShopItem> getSubscriberOrder() {
        return subscriberOrder;
    }

    public boolean isAntimonsterActive() {
        return antimonsterActive;
    }

    public float getAntimonsterHours() {
        return antimonsterHours;
    }

    public float getAntiadHours() {
        return antiadHours;
    }

    public boolean isAntiadActive() {
        return antiadActive;
    }
}
