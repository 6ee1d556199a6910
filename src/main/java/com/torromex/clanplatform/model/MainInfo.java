/*
 * Summary payload decoded from JSON: a donation count, given resource ids, incoming users, the
 * "top" object and the current battle, together with feed position fields. It extends FeedInfo and
 * overrides getLastEntry and getUnread to return this class's own "last_entry" and "unread"
 * values. Callers that hold it as a FeedInfo therefore see these numbers.
 */
package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.feed.FeedInfo;

import java.util.List;

public class MainInfo extends FeedInfo {

    @JsonProperty("amount_donations")
    private int amountDonations;
    @JsonProperty("given_resources")
    private List<Integer> givenResourcesId;
    @JsonProperty("incoming_users")
    private int incomingUsers;
    @JsonProperty("top")
    private SingleClanTopInfo clanTopInfo;
    @JsonProperty("battle_info")
    private ClanBattleInfo battleInfo;
    @JsonProperty("last_entry")
    private long lastEntry;
    @JsonProperty("unread")
    private long unread;

    public int getAmountDonations() {
        return amountDonations;
    }

    public SingleClanTopInfo getClanTopInfo() {
        return clanTopInfo;
    }

    @Override
    public long getLastEntry() {
        return lastEntry;
    }

    @Override
    public long getUnread() {
        return unread;
    }

    public List<Integer> getGivenResourcesId() {
        return givenResourcesId;
    }

    public ClanBattleInfo getClanBattle() {
        return battleInfo;
    }

    public int getIncomingUsers() {
        return incomingUsers;
    }
}
