/*
 * Persisted ad state shared with the manager: a permanent no-ads flag, the remaining timed no-ads
 * period, the interstitial countdown and a forced interstitial block. The no-ads setters are
 * package-private, so the manager makes those changes.
 */
package com.torromex.digga.model.advertisement;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import rx.Observable;
import rx.subjects.PublishSubject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdvertisementManagerState implements IAdvertisementManagerState {
    @JsonProperty
    private boolean noAds;
    @JsonProperty
    private float noAdsTime;

    @JsonProperty
    private float nextInterstitial;

    @JsonProperty
    boolean blockedInterstitial = false;

    private PublishSubject<Boolean> noAdsValueChangedEvent = PublishSubject.create();

    /**
     * Publishes only on an actual change, so a repeated activation emits nothing.
     */
    @JsonIgnore
    void setNoAds(boolean value) {
        if (value == this.noAds) {
            return;
        }

        this.noAds = value;
        noAdsValueChangedEvent.onNext(noAds);
    }

    @Override
    @JsonIgnore
    public boolean isNoAds() {
        return noAds;
    }

    @Override
    @JsonIgnore
    public float getNoAdsTime() {
        return noAdsTime;
    }

    /**
     * Saved data supplies this value under the key "timeToEndNoAds"; the interstitial countdown
     * likewise reads "timeToNextInterstitial".
     */
    @JsonSetter("timeToEndNoAds")
    void setNoAdsTime(float value) {
        noAdsTime = value;
    }

    @Override
    @JsonIgnore
    public Observable<Boolean> getNoAdsValueChangedEvent() {
        return noAdsValueChangedEvent;
    }

    @JsonSetter("timeToNextInterstitial")
    public void setNextInterstitial(float value) {
        this.nextInterstitial = value;
    }

    public float getNextInterstitial() {
        return nextInterstitial;
    }
}
