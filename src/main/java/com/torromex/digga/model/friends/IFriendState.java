/*
 * Read view of friend and league state returned by FriendsManager.getState; the reward grab time
 * is the only value it can set. Jackson writes the concrete class name under "__class", while
 * every member here is marked @JsonIgnore.
 */
package com.torromex.digga.model.friends;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.torromex.digga.model.friends.entity.Friend;

import java.util.List;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.CLASS,
        property = "__class")
public interface IFriendState
{
    @JsonIgnore
    int getPositionInLeague();

    @JsonIgnore
    int getCurrentLeague();

    @JsonIgnore
    int getBordelloFriendsCount();

    @JsonIgnore
    List<Friend> getLeagueFriends();

    @JsonIgnore
    List<Friend> getBordelloFriends();

    @JsonIgnore
    float getBordelloEnergyBonusFactor();

    @JsonIgnore
    float getBordelloEnergyDisplayBonusFactor();

    @JsonIgnore
    long getLeagueRewardGrabTime();

    @JsonIgnore
    void setLeagueRewardGrabTime(long time);

    @JsonIgnore
    long getLastUpdateTime();

    @JsonIgnore
    Friend getFriendToBeat();
}
