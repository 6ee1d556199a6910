/*
 * One battle between two clans, decoded from JSON: the two clan ids, their scores, start and end
 * times, and an event type. The numeric "type" key passes through a private setter that maps it
 * onto EventType, so every value other than 1 becomes Unknown.
 */
package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.math.BigDecimal;

public class ClanBattleInfo {

    /**
     * Unknown is the fallback for any unrecognised type number.
     */
    public enum EventType {
        Unknown(-1),
        Versus(1),;

        private int type;

        EventType(int type) {
            this.type = type;
        }
    }

    /**
     * Stays -1 when the JSON has no "id" key.
     */
    @JsonProperty("id")
    private long id = -1;
    @JsonProperty("clan_1")
    private long clanOneId;
    @JsonProperty("clan_1_score")
    private BigDecimal clanOneScore;
    @JsonProperty("clan_2")
    private long clanTwoId;
    @JsonProperty("clan_2_score")
    private BigDecimal clanTwoScore;
    /**
     * Starts as Unknown, so a missing "type" key still leaves a non-null value.
     */
    @JsonProperty("type")
    private EventType eventType = EventType.Unknown;
    @JsonProperty("start_date")
    private long startDate;
    @JsonProperty("end_date")
    private long endDate;

    public long getId() {
        return id;
    }

    public long getClanOneId() {
        return clanOneId;
    }

    public BigDecimal getClanOneScore() {
        return clanOneScore;
    }

    public long getClanTwoId() {
        return clanTwoId;
    }

    public BigDecimal getClanTwoScore() {
        return clanTwoScore;
    }

    public EventType getEventType() {
        return eventType;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    /**
     * Maps the raw integer to a constant: 1 gives Versus, while 0, 2 or -1 give Unknown.
     */
    @JsonSetter("type")
    private void setEventType(int eventType) {
        switch (eventType) {
            case 1:
                this.eventType = EventType.Versus;
                break;
            default:
                this.eventType = EventType.Unknown;
        }
    }
}
