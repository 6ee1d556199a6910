/*
 * Money box configuration read by Jackson: an enabled flag, unlock and mining timings, a reward
 * range, km thresholds for appearance and a list of Level entries. Each nested Level keeps its
 * capacity and crystals per tick as ProtectedBigInteger values, and its getters turn them into
 * BBNumber through their string form. The timings mix float and long types, so callers must read
 * each one with its own type.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.ProtectedBigInteger;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

import java.util.List;

public class MoneyBoxData {

    @JsonProperty("enabled")
    private boolean enabled;

    @JsonProperty("unlock_time_without_purchase")
    private float unlockTimeWithoutPurchase;

    /**
     * Held as a long, while unlock_time_without_purchase is a float, so the two unlock times come
     * back as different types.
     */
    @JsonProperty("unlock_time_after_purchase")
    private long unlockTimeAfterPurchase;

    @JsonProperty("mine_currency_time_between")
    private float mineCurrencyTimeBetween;

    /**
     * min_reward and max_reward are read as two separate longs, each zero if its key is absent.
     */
    @JsonProperty("min_reward")
    private long minReward;

    @JsonProperty("max_reward")
    private long maxReward;

    /**
     * Null when appearance_km is missing, since no default list is set.
     */
    @JsonProperty("appearance_km")
    private List<Long> appearanceKm;

    @JsonProperty("levels")
    private List<Level> levels;

    public boolean isEnabled() {
        return enabled;
    }

    public long getMaxReward() {
        return maxReward;
    }

    public long getMinReward() {
        return minReward;
    }

    public List<Long> getAppearanceKm() {
        return appearanceKm;
    }

    public long getUnlockTimeAfterPurchase() {
        return unlockTimeAfterPurchase;
    }

    public float getMineCurrencyTimeBetween() {
        return mineCurrencyTimeBetween;
    }

    public float getUnlockTimeWithoutPurchase() {
        return unlockTimeWithoutPurchase;
    }

    public List<Level> getLevels() {
        return levels;
    }

    /**
     * One money box level. Jackson builds it through the package-private no-argument constructor
     * and writes its private fields directly.
     */
    public static class Level {

        @JsonProperty("id")
        private int id;

        /**
         * A default of zero covers a level with no capacity key. crystalsPerTick below uses the
         * same default.
         */
        @JsonProperty("capacity")
        private ProtectedBigInteger capacity = new ProtectedBigInteger(0L);

        @JsonProperty("shop_item_id")
        private int shopItemId;

        @JsonProperty("crystals_per_tick")
        private ProtectedBigInteger crystalsPerTick = new ProtectedBigInteger(0L);

        @JsonProperty("tick")
        private float tick;

        @JsonProperty("buyback_time")
        private long buybackTime;

        @JsonProperty("buyback_last_chance_time")
        private long buybackLastChanceTime;

        Level() {
        }

        public int getId() {
            return id;
        }

        /**
         * Converted from the stored value's string form on every call, so nothing is cached and
         * each call goes through NumberFactory.
         */
        public BBNumber getCapacity() {
            return NumberFactory.fromString(capacity.toString());
        }

        public int getShopItemId() {
            return shopItemId;
        }

        public long getBuybackTime() {
            return buybackTime;
        }

        public long getBuybackLastChanceTime() {
            return buybackLastChanceTime;
        }

        public BBNumber getCrystalsPerTick() {
            return NumberFactory.fromString(crystalsPerTick.toString());
        }

        public float getTick() {
            return tick;
        }
    }


}
