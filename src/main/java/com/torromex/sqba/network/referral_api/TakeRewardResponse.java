/*
 * Holds the server's reply to a reward request: how many rewards and the last reward id.
 */
package com.torromex.sqba.network.referral_api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TakeRewardResponse {
    @JsonProperty("error_code")
    public int errorCode;
    @JsonProperty("error_message")
    public String errorMessage;

    @JsonProperty("response")
    public Response response;

    /**
     * Requires response to be present, or this throws NullPointerException.
     */
    public int getRewardCount() {
        return response.rewardCount;
    }

    public int getLastRewardId() {
        return response.lastRewardId;
    }

    public class Response {
        @JsonProperty("reward_count")
        public int rewardCount;
        /**
         * Reads 0 when the key is absent.
         */
        @JsonProperty("last_reward_id")
        public int lastRewardId;
    }
}
