/*
 * Persisted AppLovin state. Only activateTime is serialized, while the enabled flag lives in a
 * BehaviorSubject that starts false and replays its latest value to new subscribers.
 */
package com.torromex.digga.model.appLovin;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import rx.Observable;
import rx.subjects.BehaviorSubject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppLovinState {

    @JsonIgnore
    boolean firstLaunch = false;

    @JsonProperty
    long activateTime;

    @JsonIgnore
    private BehaviorSubject<Boolean> enabled = BehaviorSubject.create(false);

    @JsonIgnore
    public boolean isEnabled() {
        return enabled.getValue();
    }
    @JsonIgnore
    public Observable<Boolean> onEnabledChanged() {
        return enabled;
    }

    @JsonIgnore
    public void setEnabled(boolean value) {
        // Emits only on a real change, so subscribers never see repeated values.
        if(enabled.getValue() != value)
            enabled.onNext(value);
    }

    /**
     * Also accepts the key "availableTime", read as a float and truncated to long.
     */
    @JsonSetter("availableTime")
    private void setActivateTime(float activateTime) {
        this.activateTime = (long) activateTime;
    }
}
