/*
 * Pairs the user's own clan with the top clans, which are held in a map keyed by id.
 */
package com.torromex.clanplatform.model;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ClanTop {
    private Clan userClan;
    private Map<Long, Clan> topClansList = Collections.emptyMap();

    public ClanTop(Clan userClan, Map<Long, Clan> topClansList) {
        this.userClan = userClan;
        this.topClansList = topClansList;
    }

    public Clan getUserClan() {
        return userClan;
    }

    /**
     * Returns a new LinkedList of the map's values in the map's iteration order, so callers may
     * change it; a null map gives an immutable empty list.
     */
    public List<Clan> getTopClansList() {
        if (topClansList == null) {
            return Collections.emptyList();
        }
        return new LinkedList<>(topClansList.values());
    }
}
