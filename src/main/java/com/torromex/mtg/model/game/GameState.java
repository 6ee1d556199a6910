/*
 * Holds the tower game's saved state as Jackson writes it, under short JSON keys, with unknown
 * keys skipped on reading. The premium cost is not stored: it is read from the configuration on
 * each call, kept out of the JSON, and so always follows the current configuration.
 */
package com.torromex.mtg.model.game;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.mtg.model.config.MTGConfiguration;

import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameState implements IGameState {
    @JsonProperty("nxt_entr")
    private long nextEntranceDate;
    @JsonProperty("nrml_cost")
    private BigDecimal normalGameCost = BigDecimal.ZERO;
    @JsonProperty("frst_game")
    private boolean firstGame = true;
    /**
     * Starts at -1 until a value is set or read from JSON; only code in this package can change
     * it, through the package-private setter.
     */
    @JsonProperty("rmvrs")
    private long blockRemovers = -1;

    @Override
    public BigDecimal getNormalGameCost() {
        return normalGameCost;
    }

    @Override
    @JsonIgnore
    public BigDecimal getPremiumGameCost() {
        return MTGConfiguration.getInstance().getMinePremiumEntranceCost();
    }

    @Override
    public long getNextEntranceDate() {
        return nextEntranceDate;
    }

    @Override
    public long getBlockRemovers() {
        return blockRemovers;
    }

    @Override
    public boolean isFirstGame() {
        return firstGame;
    }

    public void setNextEntranceDate(long nextEntranceDate) {
        this.nextEntranceDate = nextEntranceDate;
    }

    public void setNormalGameCost(BigDecimal normalGameCost) {
        this.normalGameCost = normalGameCost;
    }

    public void setFirstGame(boolean firstGame) {
        this.firstGame = firstGame;
    }

    void setBlockRemovers(long blockRemovers) {
        this.blockRemovers = blockRemovers;
    }
}
