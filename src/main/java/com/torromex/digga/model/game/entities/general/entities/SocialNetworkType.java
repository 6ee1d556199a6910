/*
 * Social network kinds a player can link; serverName is the value sent to the server, and it is
 * null for None.
 */
package com.torromex.digga.model.game.entities.general.entities;

public enum SocialNetworkType {
    None(null),
    Vk("vk");

    public final String serverName;

    private SocialNetworkType(String serverName) {
        this.serverName = serverName;
    }
}
