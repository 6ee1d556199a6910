/*
 * One clan member decoded from JSON, with unknown keys ignored. "player_id" fills the id, and a
 * numeric "role" becomes a UserStatus, which stays clanless when the key is absent. Three nested
 * comparators order members by total score, by status access level, and by score gained since
 * battle start.
 */
package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.math.BigDecimal;
import java.util.Comparator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClanUser {
    //    "id":1,"player_id":1,"clan_id":334,"score":0,"join_score":0,"battle_start_score":0,"last_online_date":1415094105237”

    @JsonProperty("id")
    private long id;
    @JsonProperty("clan_id")
    private long clanId;
    /**
     * Zero defaults keep getScore non-null when "score" is missing, which ScoreComparator and
     * BattleScoreComparator rely on unless the JSON sends an explicit null.
     */
    @JsonProperty("score")
    private BigDecimal score = BigDecimal.ZERO;
    @JsonProperty("tower_score")
    private BigDecimal towerScore = BigDecimal.ZERO;
    @JsonProperty("join_score")
    private BigDecimal joinScore = BigDecimal.ZERO;
    /**
     * The baseline that BattleScoreComparator subtracts from score.
     */
    @JsonProperty("battle_start_score")
    private BigDecimal battleStartScore = BigDecimal.ZERO;

    @JsonProperty("date_clan_join")
    private long clanJoinDate;

    @JsonProperty("donations_given")
    private BigDecimal donationsGiven;
    @JsonProperty("donations_requested")
    private BigDecimal donationsRequested;

    @JsonProperty("battle_id")
    private long battleId;

    @JsonProperty("last_online_date")
    private long lastOnlineDate;

    private long place;
    private long oldPlace;

    private long lastReadFeedEntry;

    private UserStatus status = UserStatus.clanless;

    /**
     * Ascending by score. The same instance compares equal, and a null member sorts first.
     */
    public static class ScoreComparator implements Comparator<ClanUser> {
        @Override
        public int compare(ClanUser userOne, ClanUser userTwo) {
            if (userOne == userTwo) return 0;
            if (userOne == null) return -1;
            if (userTwo == null) return 1;
            return userOne.getScore().compareTo(userTwo.getScore());
        }
    }

    /**
     * Puts the higher access level first. If userTwo's level is greater the result is 1, placing
     * userOne after it. For example, levels 3 and 1 give -1, so the level-3 user comes first.
     * Equal statuses give 0, and a null member sorts first.
     */
    public static class StatusComparator implements Comparator<ClanUser> {
        @Override
        public int compare(ClanUser userOne, ClanUser userTwo) {
            if (userOne == null) return -1;
            if (userTwo == null) return 1;
            if (userOne.getStatus() == userTwo.getStatus()) return 0;

            return userTwo.getStatus().getAccessLevel() > userOne.getStatus().getAccessLevel() ? 1 : -1;
        }
    }

    /**
     * Ascending by points earned during the battle, score minus battleStartScore. For example, 150
     * - 100 = 50 sorts before 120 - 40 = 80.
     */
    public static class BattleScoreComparator implements Comparator<ClanUser> {
        @Override
        public int compare(ClanUser userOne, ClanUser userTwo) {
            if (userOne == userTwo) return 0;
            if (userOne == null) return -1;
            if (userTwo == null) return 1;

            BigDecimal oneValue = userOne.getScore().subtract(userOne.getBattleStartScore());
            BigDecimal twoValue = userTwo.getScore().subtract(userTwo.getBattleStartScore());
            return oneValue.compareTo(twoValue);
        }
    }

    /**
     * Jackson routes "role" here; UserStatus.valueOf(int) does the mapping from number to status.
     */
    @JsonSetter("role")
    void setStatus(int role) {
        this.status = UserStatus.valueOf(role);
    }

    /**
     * The "player_id" key is stored in id through this setter.
     */
    @JsonSetter("player_id")
    void setId(long id) {
        this.id = id;
    }

    @JsonIgnore
    public long getId() {
        return id;
    }

    @JsonIgnore
    public long getClanId() {
        return clanId;
    }

    @JsonIgnore
    public long getClanJoinDate() {
        return clanJoinDate;
    }

    @JsonIgnore
    public BigDecimal getScore() {
        return score;
    }

    @JsonIgnore
    public BigDecimal getJoinScore() {
        return joinScore;
    }

    @JsonIgnore
    public BigDecimal getDonationsGiven() {
        return donationsGiven;
    }

    @JsonIgnore
    public BigDecimal getDonationsRequested() {
        return donationsRequested;
    }

    @JsonIgnore
    public UserStatus getStatus() {
        return status;
    }

    @JsonIgnore
    public long getBattleId() {
        return battleId;
    }

    @JsonIgnore
    public BigDecimal getBattleStartScore() {
        return battleStartScore;
    }

    @JsonIgnore
    public BigDecimal getTowerScore() {
        return towerScore;
    }

    @JsonIgnore
    public long getLastOnlineDate() {
        return lastOnlineDate;
    }
}
