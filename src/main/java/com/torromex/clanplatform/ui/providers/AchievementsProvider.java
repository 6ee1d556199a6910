package com.torromex.clanplatform.ui.providers;

/**
 * Opens the platform's game-service screens from the clan banners.
 */
public interface AchievementsProvider {
    void openGPlayAchievements();

    void openGPlayLeaderBoard();

    void openGameCenter();
}
