/*
 * Concrete save state that stores the game state under the JSON key "game". Package-private
 * accessors let MTGPlatform read and set it, and parseIosMap replaces it with a GameState built
 * from a plain key-value map.
 */
package com.torromex.mtg.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.mtg.model.game.GameState;
import com.torromex.mtg.model.game.IGameState;

import java.math.BigDecimal;
import java.util.Map;

public class MTGSaveState implements IMTGSaveState {
    @JsonProperty("game")
    private IGameState gameState;

    IGameState getGameState() {
        return gameState;
    }

    void setGameState(IGameState gameState) {
        this.gameState = gameState;
    }

    //Parse fields from iOS to IGameState and put it to gameState variable
    public void parseIosMap(Map<String, Object> source) {
        // A null map leaves the current game state untouched.
        if (source == null) {
            return;
        }

        GameState iosGameState = new GameState();

        if (source.containsKey("nextEntranceDate")) {
            // Parsing through toString accepts both numbers and numeric strings; longValue drops
            // any fraction, so "1.9" becomes 1.
            long nextEntranceDate = new BigDecimal(source.get("nextEntranceDate").toString()).longValue();
            iosGameState.setNextEntranceDate(nextEntranceDate);
        }

        if (source.containsKey("normalEntranceCost")) {
            BigDecimal normalEntranceCost = new BigDecimal(source.get("normalEntranceCost").toString());
            iosGameState.setNormalGameCost(normalEntranceCost);
        }

        // Imported state is never treated as a first game.
        iosGameState.setFirstGame(false);

        setGameState(iosGameState);
    }

}
