/*
 * Holds persisted analytics counters and attribution data, serialized by Jackson under short JSON
 * keys and tolerant of unknown keys. The copying constructors build a working instance from a
 * loaded state or from nothing, and may attach an app timer that getDaysCount then uses as its
 * clock. prepareSave writes the current day count into rememberedDaysCount before the state is
 * stored.
 */
package com.torromex.digga.model.analytics;

import com.badlogic.gdx.utils.TimeUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.common.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyticsState {

    @JsonProperty(value = "ot")
    long onlineTime;
    @JsonProperty(value = "p")
    int permission;
    @JsonProperty(value = "ftl")
    long firstTimeLaunch;
    @JsonProperty(value = "sc")
    long sessionCount;
    @JsonProperty(value = "cv")
    String configVersion;
    @JsonProperty(value = "fdc")
    long fixedDaysCount = 0;
    @JsonProperty(value = "rdc")
    long rememberedDaysCount;

    @JsonProperty(value = "iad_cmpgn")
    String iadCampaign;
    @JsonProperty(value = "iad_adgrp")
    String iadAdGroup;
    @JsonProperty(value = "iad_keywords")
    List<String> iadKeywords;

    @JsonProperty(value = "fb_adset")
    String fbAdset;
    @JsonProperty(value = "fb_cmpgn")
    String fbCampaign;

    @JsonIgnore
    float tickTimer;
    @JsonIgnore
    boolean hasPurchaseWithCoinsAndCrystals;

    @com.fasterxml.jackson.annotation.JsonProperty(value = "st")
    float sessionTime;

    @JsonProperty(value = "gisfl")
    Map<Integer, Long> girderIdToStartFullTime;
    @JsonProperty(value = "gisol")
    Map<Integer, Long> girderIdToStartOnlineTime;

    /**
     * With no value given, Jackson uses the field name itself as the key.
     */
    @JsonProperty()
    int towerGamesCounter;

    // source of actual time, set in constructor
    @JsonIgnore
    IAppTimer appTimer;

    /**
     * constructor for Jackson's deserialization
     */
    private AnalyticsState() {

    }

    // copy constructor; missing maps are replaced with empty ones
    AnalyticsState(AnalyticsState state) {

        if (state != null) {
            permission = state.permission;
            firstTimeLaunch = state.firstTimeLaunch;

            sessionCount = state.sessionCount;

            configVersion = state.configVersion;

            fixedDaysCount = state.fixedDaysCount;
            rememberedDaysCount = state.rememberedDaysCount;

            onlineTime = state.onlineTime;

            iadCampaign = state.iadCampaign;
            iadAdGroup = state.iadAdGroup;
            // The keyword list is assigned by reference and so is shared with the source, whereas
            // the two maps below are copied into new HashMaps.
            iadKeywords = state.iadKeywords;
            fbAdset = state.fbAdset;
            fbCampaign = state.fbCampaign;
            towerGamesCounter = state.towerGamesCounter;

            // tickTimer, hasPurchaseWithCoinsAndCrystals and appTimer are not copied and start at
            // their defaults.
            sessionTime = state.sessionTime;

            if (state.girderIdToStartFullTime != null) {
                girderIdToStartFullTime = new HashMap<>(state.girderIdToStartFullTime);
            }

            if (state.girderIdToStartOnlineTime != null) {
                girderIdToStartOnlineTime = new HashMap<>(state.girderIdToStartOnlineTime);
            }

        } else {
            // Only a fresh state gets an explicit grant; a copied state keeps whatever permission
            // code was saved.
            permission = SendPermission.GRANTED;
        }

        // Runs after both branches, so neither map is null after construction, even without a
        // source or when the source had none.
        if (girderIdToStartFullTime == null) {
            girderIdToStartFullTime = new HashMap<>();
        }

        if (girderIdToStartOnlineTime == null) {
            girderIdToStartOnlineTime = new HashMap<>();
        }
    }

    // copies the state and attaches the non-persistent app timer
    AnalyticsState(AnalyticsState state, IAppTimer appTimer) {
        this(state);

        // The timer is not serialized, so it has to be attached through this constructor after
        // each load for getDaysCount to use it.
        this.appTimer = appTimer;
    }

    public long getDaysCount() {
        // Prefers the anti-cheat timer's time and falls back to the device clock when no timer was
        // attached.
        long now = appTimer == null ? TimeUtils.millis() : appTimer.getActualTime();
        // For example, if diffFromTo reports 3 total days and fixedDaysCount is 2, the result is
        // 5.
        return DateUtils.diffFromTo(firstTimeLaunch, now).totalDays + fixedDaysCount;
    }

    public long getSessionCount() {
        return sessionCount;
    }

    public void prepareSave() {
        // Freezes the current day count into the saved field; call it before serializing.
        rememberedDaysCount = getDaysCount();
    }

    public long getOnlineTime() { return onlineTime; }

    public String getBirthVersion() {
        return configVersion;
    }
}
