package com.torromex.mtg.game;

import com.torromex.utils.delegates.Action;

import java.util.List;

/**
 * The clans of the host game, for the clan tower top.
 */
public interface ClansProvider {
    void getTowerClanTop(int count, Action<List<ITowerClan>> callback, Runnable onError);
}
