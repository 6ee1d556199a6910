package com.torromex.mtg.view.top;

import com.torromex.mtg.game.ITowerClan;

/**
 * A clan's row of the clan tower top.
 */
public class ClanTopEntryView extends TopEntryView {
    public ClanTopEntryView(ITowerClan clan) {
        setPlace(clan.getPlace());
        setTitle(clan.getTitle());
        setFloors(clan.getTowerLevel());
        setIcon(clan.createIcon());
    }
}
