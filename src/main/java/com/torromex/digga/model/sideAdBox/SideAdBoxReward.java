/*
 * Describes one side ad box reward from config: an id, a type name resolved to RewardType, and an
 * amount kept in a ProtectedBigInteger.
 */
package com.torromex.digga.model.sideAdBox;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.torromex.common.ProtectedBigInteger;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

/** Reward data for side ad box */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class SideAdBoxReward {

    @JsonProperty("id")
    private int id;

    @JsonProperty("type")
    private String rewardTypeName;

    private RewardType rewardType;
    private ProtectedBigInteger amount = new ProtectedBigInteger();

    public int getId() {
        return id;
    }

    public RewardType getRewardType() {
        if (rewardType == null) {
            // Resolved lazily once and cached; an unknown or missing name gives Undefined.
            rewardType = RewardType.fromName(rewardTypeName);
        }
        return rewardType;
    }

    public BBNumber getAmount() {
        // Each call builds a new BBNumber from the stored value's string form.
        return NumberFactory.fromString(amount.toString());
    }

    /**
     * Jackson fills amount through this setter from the amount key.
     */
    @JsonSetter("amount")
    private void setAmount(BBNumber number) {
        amount.setValue(number);
    }

    public enum RewardType {
        Undefined(null),
        Gold("gold"),
        Crystal("crystal");

        public static RewardType fromName(String name) {
            if (name == null) {
                return Undefined;
            }
            for (RewardType type: values()) {
                // Undefined holds a null name, so it never matches here and is only returned by
                // the fallbacks.
                if (name.equals(type.rewardName)) {
                    return type;
                }
            }
            return RewardType.Undefined;
        }

        private String rewardName;

        RewardType(String name) {
            this.rewardName = name;
        }
    }
}
