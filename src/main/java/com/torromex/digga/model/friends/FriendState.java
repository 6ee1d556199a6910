/*
 * Keeps the player's league standing, friend lists and bordello friend data, and turns the
 * bordello friend count into an energy bonus factor from the configured curve. Friend lists are
 * handed out as cached read-only views. The league list view is reset whenever a new list is set;
 * the bordello list is refilled in place, so its view stays valid. Only the fields marked for
 * JSON, the bordello count and league reward grab time, go through Jackson, and parseIosMap can
 * load the bordello count and current league from a plain map.
 */
package com.torromex.digga.model.friends;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.core.configuration.BordelloBonusData;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.friends.entity.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FriendState implements IFriendState {
    private boolean firstLaunch;

    private int currentLeague;
    private int positionInLeague;
    private long lastUpdateTime;
    private List<Friend> leagueFriends;
    /**
     * Cached read-only view of leagueFriends, built lazily and reset by setLeagueFriends.
     */
    private List<Friend> unmodifiableLeagueFriends;

    private Friend friendToBeat;

    @JsonIgnore
    List<Friend> bordelloFriends = new ArrayList<>();
    @JsonProperty
    private int bordelloFriendsCount;
    private List<Friend> unmodifiableBordelloFriends;

    @JsonProperty("league_reward_grab_time")
    private long leagueRewardGrabTime;

    @JsonIgnore
    @Override
    public List<Friend> getLeagueFriends() {
        if (unmodifiableLeagueFriends == null && leagueFriends != null) {
            unmodifiableLeagueFriends = Collections.unmodifiableList(leagueFriends);
        }

        return unmodifiableLeagueFriends;
    }

    @JsonIgnore
    void setLeagueFriends(List<Friend> leagueFriends) {
        // Clearing the cache makes the next getLeagueFriends wrap the new list; without it the old
        // list would still be returned.
        this.unmodifiableLeagueFriends = null;
        this.leagueFriends = leagueFriends;
    }

    @JsonIgnore
    @Override
    public int getCurrentLeague() {
        return currentLeague;
    }

    @JsonIgnore
    void setCurrentLeague(int currentLeague) {
        this.currentLeague = currentLeague;
    }

    @JsonIgnore
    @Override
    public int getPositionInLeague() {
        return positionInLeague;
    }

    @JsonIgnore
    void setPositionInLeague(int positionInLeague) {
        this.positionInLeague = positionInLeague;
    }

    @JsonIgnore
    @Override
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @JsonIgnore
    void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @JsonIgnore
    @Override
    public int getBordelloFriendsCount() {
        return bordelloFriendsCount;
    }

    @JsonIgnore
    @Override
    public List<Friend> getBordelloFriends() {
        if (unmodifiableBordelloFriends == null && bordelloFriends != null) {
            unmodifiableBordelloFriends = Collections.unmodifiableList(bordelloFriends);
        }

        return unmodifiableBordelloFriends;
    }

    @JsonIgnore
    void setBordelloFriends(List<Friend> bordelloFriends) {
        this.bordelloFriends.clear();
        if (bordelloFriends != null) {
            this.bordelloFriends.addAll(bordelloFriends);
        }
    }

    void setBordelloFriendsCount(int bordelloFriendsCount) {
        this.bordelloFriendsCount = bordelloFriendsCount;
    }

    @JsonIgnore
    @Override
    public Friend getFriendToBeat() {
        return friendToBeat;
    }

    @JsonIgnore
    void setFriendToBeat(Friend friendToBeat) {
        this.friendToBeat = friendToBeat;
    }

    /**
     * @return bordello bonus calculated for a single friend, used for display
     */
    @JsonIgnore
    @Override
    public float getBordelloEnergyDisplayBonusFactor() {
        return this.calculateBordelloBonusFactor(1);
    }

    /**
     * @return bordello bonus depending on the number of friends
     */
    @JsonIgnore
    @Override
    public float getBordelloEnergyBonusFactor() {
        // One entry of the list is left out of the count, so an empty or one-entry list gives no
        // bonus; three entries give a count of 2.
        int friendsCount = bordelloFriends.size() - 1;
        return friendsCount < 1 ? 0 : calculateBordelloBonusFactor(friendsCount);
    }

    private float calculateBordelloBonusFactor(int friendsCount) {
        BordelloBonusData bordelloBonusData = GameConfiguration.getInstance().getBordelloBonusData();
        // Computes (max - (max - min) * slope / (count + slope)) percent as a fraction: the result
        // starts at min for a count of 0 and rises toward max as the count grows. With max 50, min
        // 10, slope 2 and count 2: 50 - 40 * 2 / 4 = 30, times 0.01 gives 0.3.
        return (bordelloBonusData.getBordelloMax() - (bordelloBonusData.getBordelloMax() - bordelloBonusData.getBordelloMin())
                * bordelloBonusData.getBordelloSlope() / (friendsCount + bordelloBonusData.getBordelloSlope())) * 0.01f;
    }

    @JsonIgnore
    @Override
    public void setLeagueRewardGrabTime(long time) {
        this.leagueRewardGrabTime = time;
    }

    @JsonIgnore
    @Override
    public long getLeagueRewardGrabTime() {
        return leagueRewardGrabTime;
    }

    public void parseIosMap(Map<String, Object> friendValuesMap) {

        if (friendValuesMap == null)
            return;

        if (friendValuesMap.containsKey("bordelloFriendsCount")) {
            // The value must be a boxed Integer; a Long or Double would make the cast throw
            // ClassCastException, and a null value a NullPointerException.
            bordelloFriendsCount = (int) friendValuesMap.get("bordelloFriendsCount");
        }

        if (friendValuesMap.containsKey("currentLeague")) {
            currentLeague = (int) friendValuesMap.get("currentLeague");
        }

    }

    @JsonIgnore
    void setFirstLaunch() {
        // Only ever set to true here; nothing in this class clears it.
        this.firstLaunch = true;
    }

    @JsonIgnore
    boolean isFirstLaunch() {
        return firstLaunch;
    }

}
