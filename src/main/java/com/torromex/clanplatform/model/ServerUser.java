/*
 * Describes a player's standing on the server, bound from JSON. The numeric state is turned into
 * an enum constant through a lookup table that the enum builds once in its static block.
 */
package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.HashMap;
import java.util.Map;

public class ServerUser {
    public enum ServerUserState {
        clanMember(0),
        kicked(1),
        left(2),
        absolutelyNew(3),
        disband(4);

        /**
         * Returns null for a code that has no constant; for example, 9 gives null.
         */
        public static ServerUserState valueOf(int i) {
            return map.get(i);
        }

        /**
         * This table is filled from the constants' server codes when the class loads. It must be
         * declared before the static block that fills it.
         */
        private static Map<Integer, ServerUserState> map = new HashMap<>();
        static {
            for (ServerUserState serverUserState : ServerUserState.values()) {
                map.put(serverUserState.serverValue, serverUserState);
            }
        }

        int serverValue;

        ServerUserState(int serverValue) {
            this.serverValue = serverValue;
        }
    }

    @JsonProperty("state")
    private ServerUserState state;
    @JsonProperty("clan_user")
    ClanUser clanUser;
    @JsonProperty("kicked_by")
    long kickedById;
    @JsonProperty("clan_title")
    String clanTitle;

    public ServerUserState getState() {
        return state;
    }

    public ClanUser getClanUser() {
        return clanUser;
    }

    public long getKickedById() {
        return kickedById;
    }

    public String getClanTitle() {
        return clanTitle;
    }

    /**
     * Jackson passes the raw integer here. For example, 1 becomes kicked, and any unlisted code
     * leaves the state null.
     */
    @JsonSetter("state")
    void setState(int state) {
        this.state = ServerUserState.valueOf(state);
    }
}
