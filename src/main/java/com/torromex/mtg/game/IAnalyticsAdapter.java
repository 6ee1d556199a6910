package com.torromex.mtg.game;

/**
 * Events of the tower game for the host's analytics.
 */
public interface IAnalyticsAdapter {
    void on2kGameStarted();

    void on2kGameStartedForCrystals();

    /**
     * @param layerNumber          the floor the block goes to
     * @param blockPriceType       0 for a game paid with coins, 1 with crystals
     * @param blockPriceForDisplay what the game cost
     */
    void onBlockCollectedIn2k(int layerNumber, int blockPriceType, int blockPriceForDisplay);

    void onKingReach();

    void onFloorBuilt();
}
