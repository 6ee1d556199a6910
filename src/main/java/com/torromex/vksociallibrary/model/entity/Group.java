/*
 * Group entity built by Jackson through the annotated constructor. The constructor maps JSON keys
 * such as screen_name, members_count and is_member to fields. It hands id and the three photo URLs
 * to VkObject, so size-based photo lookup comes from the base class. Getters expose the
 * group-specific values read-only.
 */
package com.torromex.vksociallibrary.model.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Group extends VkObject{
    private String name;
    private String screenName;
    private long countUsers;
    private boolean isMember;

    @JsonCreator
    public Group(@JsonProperty("id") long id,
                 @JsonProperty("name") String name,
                 @JsonProperty("screen_name") String screeName,
                 @JsonProperty("members_count") long countUsers,
                 @JsonProperty("photo_50") String urlPhoto50,
                 @JsonProperty("photo_100") String urlPhoto100,
                 @JsonProperty("photo_200") String urlPhoto200,
                 @JsonProperty("is_member") byte isMember) {
        super(id, urlPhoto50, urlPhoto100, urlPhoto200);

        this.name = name;
        this.screenName = screeName;
        this.countUsers = countUsers;
        // is_member arrives as a byte flag, and any nonzero value, not only 1, becomes true.
        this.isMember = (isMember == 0)?false:true;
    }

    public String getName() {
        return name;
    }

    public String getScreenName() {
        return screenName;
    }

    public long getCountUsers() {
        return countUsers;
    }

    public boolean isMember() {
        return isMember;
    }
}
