/*
 * Contract for feed rows that show and load one player.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

public interface IFeedEntryWithPlayer {

    public String getPlayerNickname();

    public long getPlayerId();

    public void loadData();

}
