/*
 * Carries the payload of one feed event, bound from JSON by field name. Unknown keys are ignored,
 * so events of different types can share this class and fill only the fields they send. Amount
 * fields start at zero, so a key absent from the JSON reads as zero rather than null.
 * getRegisterDate and setCurrentValue substitute defaults for missing or null input.
 */
package com.torromex.clanplatform.model.feed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * The container class for the feed event data itself
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedItemContent {
    @JsonProperty("message")
    private String message;
    @JsonProperty("admin_id")
    private long  adminId;
    /**
     * These zero defaults stay in place only when the JSON omits the key.
     */
    @JsonProperty("score")
    private BigDecimal score = BigDecimal.ZERO;
    @JsonProperty("money")
    private BigDecimal money = BigDecimal.ZERO;
    @JsonProperty("value")
    private BigDecimal value = BigDecimal.ZERO;
    @JsonProperty("cur_value")
    private BigDecimal currentValue = BigDecimal.ZERO;
    @JsonProperty("resource_id")
    private long resourceId;
    @JsonProperty("request_id")
    private long requestId;
    @JsonProperty("place")
    private long place;
    @JsonProperty("days_remain")
    private long daysRemain;
    @JsonProperty("reward")
    private BigDecimal reward = BigDecimal.ZERO;
    @JsonProperty("register_date")
    private long registerDate;
    @JsonProperty("league")
    private long league;

    public String getMessage() {
        return message;
    }

    public long getAdminId() {
        return adminId;
    }

    public BigDecimal getScore() {
        return score;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public BigDecimal getValue() {
        return value;
    }

    public long getResourceId() {
        return resourceId;
    }

    public BigDecimal getCurrentValue() {
        return currentValue;
    }

    public long getRequestId() {
        return requestId;
    }

    public long getPlace() {
        return place;
    }

    public long getDaysRemain() {
        return daysRemain;
    }

    public BigDecimal getReward() {
        return reward;
    }

    /**
     * A stored value below 1, such as an absent key left at 0, is replaced by the current time in
     * seconds. For example, a current time of 5000 ms gives 5. The fallback is recomputed on each
     * call, so repeated calls can return different values.
     */
    public long getRegisterDate() {
        return registerDate < 1 ? System.currentTimeMillis() / 1000 : registerDate;
    }

    public long getLeague() {
        return league;
    }

    /**
     * Sets the amount of resource collected for the request
     *
     * @param currentValue The amount of resource collected for the request
     */
    public void setCurrentValue(BigDecimal currentValue) {
        // Null is replaced with zero, so after this call getCurrentValue returns a non-null
        // amount.
        this.currentValue = currentValue == null ? BigDecimal.ZERO : currentValue;
    }
}
