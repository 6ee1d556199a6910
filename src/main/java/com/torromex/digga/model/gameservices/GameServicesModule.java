package com.torromex.digga.model.gameservices;

public interface GameServicesModule {

    /**
     *  Shows player leads list in standart system UI
     */
    void showLeaderBoard();

    /**
     * Shows achievements player list (if it was completed) in standart system UI
     */
    void showAchievementList();

    /**
     * Checs if connected player corresponds the game data
     */
    boolean isPlayerCorrect();
    /**
     * Whether locally stored player data exists.
     */
    boolean hasPlayerLocalData();

    /**
     * Startup achievement checks run only when this is true.
     */
    boolean isServicesAvailable();

    /**
     * Takes the achievement key from config.
     */
    void unlockAchievement(String achievementId);
    /**
     * Receives the current kilometer as score.
     */
    void updateScore(long value);
    void updatePlayerStates();
    void resetPlayerStates();

    String getPlayerId();
    String getPlayerName();
}
