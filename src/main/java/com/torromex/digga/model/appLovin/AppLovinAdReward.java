/*
 * Describes one configured reward: a numeric id, a type given as a string name, and an amount that
 * Jackson routes through a private setter into a ProtectedBigInteger. The type name is turned into
 * an enum lazily, on first request.
 */
package com.torromex.digga.model.appLovin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.torromex.common.ProtectedBigInteger;

import java.math.BigInteger;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class AppLovinAdReward {

    public enum RewardType {
        Undefined(null),
        Gold("gold"),
        Crystal("crystal");

        private String rewardName;

        /**
         * Matches by exact, case-sensitive name, so null or an unknown name such as "Gold" yields
         * Undefined, never null.
         */
        public static RewardType fromName(String name) {
            if(name != null) {
                for(RewardType type : values()) {
                    if(name.equals(type.rewardName))
                        return type;
                }

                return Undefined;
            }

            return Undefined;
        }

        RewardType(String rewardName) {
            this.rewardName = rewardName;
        }
    }

    @JsonProperty("id")
    private int id;

    @JsonProperty("type")
    private String rewardTypeName;

    private RewardType rewardType;

    private ProtectedBigInteger amount = new ProtectedBigInteger();

    public int getId() {
        return id;
    }

    /**
     * Resolved once and cached; fromName never returns null, so later calls skip the lookup.
     */
    public RewardType getRewardType() {
        if(rewardType == null)
            rewardType = RewardType.fromName(rewardTypeName);

        return rewardType;
    }

    public BigInteger getAmount() {
        return amount.getValue();
    }

    /**
     * Jackson calls this for the "amount" key, storing the value inside the existing wrapper
     * rather than replacing the field.
     */
    @JsonSetter("amount")
    private void setAmount(BigInteger amount) {
        this.amount.setValue(amount);
    }
}
