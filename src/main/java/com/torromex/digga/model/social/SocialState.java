/*
 * Jackson-serialized record of the player's social progress: joined group IDs, whether a login
 * ever happened, and whether the wall-post reward was given.
 */
package com.torromex.digga.model.social;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashSet;
import java.util.Set;

public class SocialState {

    @JsonProperty("joined_groups")
    private Set<Long> joinedGroups = new HashSet<>();

    @JsonProperty("had_login")
    private boolean hadLogIn;

    @JsonProperty("wallpost_rewarded")
    private boolean wasWallPostRewarded;

    /**
     * Because this is a set, adding an already joined group changes nothing.
     */
    public void addJoinedGroup(long groupId) {
        joinedGroups.add(groupId);
    }

    public void loggedIn() {
        hadLogIn = true;
    }

    public void wallpostRewarded() {
        wasWallPostRewarded = true;
    }

    @JsonIgnore
    public boolean isWallpostWasRewarded() {
        return wasWallPostRewarded;
    }

    @JsonIgnore
    public boolean isLoggedIn() {
        return hadLogIn;
    }

    @JsonIgnore
    public Set<Long> getJoinedGroups() {
        return joinedGroups;
    }

}
