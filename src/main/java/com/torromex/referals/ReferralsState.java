/*
 * Persisted referral data: Jackson saves only the last credited reward id (as "lrid") and the
 * alert countdown, while the link and the code stream live only in memory. Package-private fields
 * let ReferralsManager update them directly.
 */
package com.torromex.referals;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import rx.Observable;
import rx.subjects.PublishSubject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReferralsState implements IReferralsState {
    @JsonIgnore
    String link;

    @JsonProperty("lrid")
    private int lastRewardId = -1;

    @JsonProperty
    float alertTime = -1f;

    @JsonIgnore
    PublishSubject<String> sqbaLinkComeEvent = PublishSubject.create();

    @JsonIgnore
    void setLastRewardId(int lastRewardId) {
        this.lastRewardId = lastRewardId;
    }

    @Override
    @JsonIgnore
    public int getLastRewardId() {
        return lastRewardId;
    }

    @Override
    @JsonIgnore
    public String getLink() {
        return link;
    }

    @Override
    @JsonIgnore
    public Observable<String> onSqbaLinkCome() {
        return sqbaLinkComeEvent;
    }
}
