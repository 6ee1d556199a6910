/*
 * Persists the side ad box unlock time and publishes whether the box is enabled as an Rx stream.
 */
package com.torromex.digga.model.sideAdBox;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/** Side ad box state */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SideAdBoxState {

    @JsonProperty
    long activateTime;

    @JsonIgnore
    boolean firstLaunch = false;

    /**
     * Starts false, and as a BehaviorSubject it hands its latest value to each new subscriber.
     */
    @JsonIgnore
    private BehaviorSubject<Boolean> enabled = BehaviorSubject.create(false);

    @JsonIgnore
    public Observable<Boolean> onEnabledChanged() {
        return enabled;
    }

    @JsonIgnore
    public boolean isEnabled() {
        return enabled.getValue();
    }

    @JsonIgnore
    public void setEnabled(boolean isEnabled) {
        // Repeated values are dropped, so subscribers see only real changes.
        if (enabled.getValue() == isEnabled) {
            return;
        }

        enabled.onNext(isEnabled);
    }

    @JsonSetter("availableTime")
    private void setActivateTime(float activateTime) {
        // Accepts the availableTime key as a float and truncates it to the long field.
        this.activateTime = (long) activateTime;
    }

}
