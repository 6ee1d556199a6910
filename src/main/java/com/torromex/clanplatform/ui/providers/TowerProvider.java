package com.torromex.clanplatform.ui.providers;

/**
 * The player's tower, whose level and height go to the clans server with the score.
 */
public interface TowerProvider {
    int getTowerLevel();

    double getTowerHeight();
}
