package com.torromex.mtg.model.game;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.math.BigDecimal;

/**
 * The saved state of the tower game; the class is written under "__class", like the tower game's
 * save state that holds it.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "__class")
public interface IGameState {
    /**
     * @return what a game paid with coins costs
     */
    BigDecimal getNormalGameCost();

    /**
     * @return what a game paid with crystals costs
     */
    BigDecimal getPremiumGameCost();

    /**
     * @return the anti-cheat time (ms) from which a game paid with coins may be played again
     */
    long getNextEntranceDate();

    long getBlockRemovers();

    boolean isFirstGame();
}
