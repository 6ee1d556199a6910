/*
 * Server user record read directly as a ServerUser; getServerUser returns this same object. The
 * four overrides only call super and change no behaviour. They add deprecation marks, so reading
 * those values through this type produces warnings, while the same calls on the ServerUser from
 * getServerUser do not.
 */
package com.torromex.clanplatform.network.response;

import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.ServerUser;

public class GetClanUserResponse extends ServerUser {

    @Deprecated
    @Override
    public ServerUserState getState() {
        return super.getState();
    }

    @Deprecated
    @Override
    public ClanUser getClanUser() {
        return super.getClanUser();
    }

    @Deprecated
    @Override
    public long getKickedById() {
        return super.getKickedById();
    }

    @Deprecated
    @Override
    public String getClanTitle() {
        return super.getClanTitle();
    }

    public ServerUser getServerUser() {
        return this;
    }

}
