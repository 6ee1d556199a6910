/*
 * Wraps the tower ranking's clan list. The getter returns the stored list itself, or an immutable
 * empty list when null was passed in.
 */
package com.torromex.clanplatform.model;

import java.util.Collections;
import java.util.List;

public class ClanTowerTop {
    private List<Clan> topClansList = Collections.emptyList();

    public ClanTowerTop(List<Clan> topClans) {
        this.topClansList = topClans;
    }

    public List<Clan> getTopClansList() {
        if (topClansList == null) {
            return Collections.emptyList();
        }
        return topClansList;
    }
}
