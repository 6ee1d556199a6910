package com.torromex.clanplatform.model;

import java.util.HashMap;
import java.util.Map;

public enum UserStatus {

    /**
     * The user is not in any clan
     */
    clanless(-1, null),


    /**
     * The user has requested to be placed in the clan but the administrator has not yet decided
     */
    pending(0, "CLAN_MEMBER_RANK_PENDING"),

    /**
     * The user is in the clan, but has no rights
     */
    member(1, "CLAN_MEMBER_RANK_DEFAULT"),

    /**
     * The user is in the clan and has moderator rights
     */
    moderator(2, "CLAN_MEMBER_RANK_MODERATOR"),

    /**
     * The user is in the clan and has all the rights
     */
    admin(3, "CLAN_MEMBER_RANK_ADMIN");



    // Static initializer for valueOf support
    private static Map<Integer, UserStatus> map = new HashMap<>();
    static {
        // Builds the reverse lookup from access level; levels must stay unique to keep valueOf
        // one-to-one.
        for (UserStatus userStatus : values()) {
            map.put(userStatus.accessLevel, userStatus);
        }
    }

    private int accessLevel;
    public final String localizationKey;

    UserStatus(int accessLevel, String localizationKey) {
        this.accessLevel = accessLevel;
        this.localizationKey = localizationKey;
    }


    //---------------------------------------------------------------
    // API
    //---------------------------------------------------------------

    /**
     * @return Returns digital access rights as in DB
     */
    public int getAccessLevel() {
        return accessLevel;
    }


    /**
     * Gets the user status corresponding to the access rights
     *
     * @param accessLevel Access rights
     * @return Return @{@link UserStatus}
     */
    public static UserStatus valueOf(int accessLevel) {
        // This overload takes an int, so it does not clash with the generated valueOf(String).
        return map.get(accessLevel);
    }
}
