package com.torromex.digga.model.game.entities.stars;

/**
 * Stars counter toward a gift; the gift costs getRequiredStars() stars and may be taken again
 * while enough remain.
 */
public interface IStarsModule {

    // MARK: - State request

    /**
     * Returns collected stars count
     */
    int getStars();

    /**
     * Returns number of stars reqired for gift
     */
    int getRequiredStars();

    /**
     * Returns true if user has enough stars for gift
     */
    boolean canGiveGift();

    // MARK: - Actions

    /**
     * Shows gift info alert
     */
    void showGiftInfo(Runnable onClose);

    /**
     * Gives gift to user and substracts stars amount
     */
    void giveGift();

    // MARK: - Ads

    /**
     * Returns ads managing object
     */
    StarsAds getAds();
}
