/*
 * Referral progress persisted through Jackson. The reward id, alert time and post-install flag are
 * serialized, the link is excluded, and unknown JSON fields are ignored on read. Package-private
 * fields and the setter let ReferalsManager update the state directly.
 */
package com.torromex.referals;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReferalsState implements IReferalsState {
    /**
     * -1 means no reward has been recorded yet.
     */
    @JsonProperty
    private int lastRewardId = -1;

    /**
     * -1 means no referral alert is pending.
     */
    @JsonProperty
    long alertTime = -1;

    @JsonIgnore
    String link;

    @JsonProperty
    boolean postInstallCalled = false;

    void setLastRewardId(int id) {
        lastRewardId = id;
    }

    @Override
    public int getLastRewardId() {
        return lastRewardId;
    }
    @Override
    @JsonIgnore
    public String getLink() {
        return link;
    }
}
