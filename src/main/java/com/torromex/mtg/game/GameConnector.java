/*
 * Passes each call unchanged to the IGameAdapter given at construction, so the tower game calls
 * this class instead of the host's adapter. Values and callbacks are whatever the adapter returns
 * or runs; saveCurrentState is the one method whose adapter call has another name, save.
 */
package com.torromex.mtg.game;

import com.torromex.mtg.model.entities.PlayerProfile;
import com.torromex.utils.delegates.Action;

import java.math.BigDecimal;
import java.util.List;

/**
 * The tower game's way to the host game, through its adapter.
 */
public class GameConnector {
    private final IGameAdapter gameAdapter;

    public GameConnector(IGameAdapter gameAdapter) {
        this.gameAdapter = gameAdapter;
    }

    public BigDecimal getScore() {
        return gameAdapter.getScore();
    }

    public BigDecimal getCoins() {
        return gameAdapter.getCoins();
    }

    public BigDecimal getCoinsPerSecond() {
        return gameAdapter.getCoinsPerSecond();
    }

    /**
     * No value is returned; the caller goes on inside onSuccess or onFailed, whichever the adapter
     * runs.
     */
    public void spendCoins(BigDecimal amount, Runnable onSuccess, Action<String> onFailed) {
        gameAdapter.spendCoins(amount, onSuccess, onFailed);
    }

    public void addCoins(BigDecimal amount) {
        gameAdapter.addCoins(amount);
    }

    /**
     * Unlike spendCoins, the failure callback here gets no argument.
     */
    public void spendCrystals(BigDecimal amount, Runnable onSuccess, Runnable onFailed) {
        gameAdapter.spendCrystals(amount, onSuccess, onFailed);
    }

    public void addCrystals(BigDecimal amount) {
        gameAdapter.addCrystals(amount);
    }

    public String getPlayerId() {
        return gameAdapter.getPlayerId();
    }

    public String prettyFormatNumber(BigDecimal number) {
        return gameAdapter.prettyFormatNumber(number);
    }

    public void showNeutralNotification(String text) {
        gameAdapter.showNeutralNotification(text);
    }

    public void showPositiveNotification(String text) {
        gameAdapter.showPositiveNotification(text);
    }

    public void showNegativeNotification(String text) {
        gameAdapter.showNegativeNotification(text);
    }

    /**
     * The profile arrives only through onDataReceived, or onError runs.
     */
    public void getPlayerProfileById(long playerId, Action<PlayerProfile> onDataReceived, Runnable onError) {
        gameAdapter.getPlayerProfileById(playerId, onDataReceived, onError);
    }

    public void getPlayerProfilesByIds(long[] playerIds, Action<List<PlayerProfile>> onDataReceived, Runnable onError) {
        gameAdapter.getPlayerProfilesByIds(playerIds, onDataReceived, onError);
    }

    public PlayerProfile getCurrentPlayer() {
        return gameAdapter.getCurrentPlayer();
    }

    public void showCrystalAlert(BigDecimal amount) {
        gameAdapter.showCrystalAlert(amount);
    }

    public void showCoinsAlert(BigDecimal amount) {
        gameAdapter.showCoinsAlert(amount);
    }

    /**
     * GameController passes an onBuy that adds one block remover and an empty onCancel.
     */
    public void showFreeRemoverAlert(Runnable onBuy, Runnable onCancel) {
        gameAdapter.showFreeRemoverAlert(onBuy, onCancel);
    }

    public void showBuyRemoversAlert() {
        gameAdapter.showBuyRemoversAlert();
    }

    /**
     * GameManager calls this after starting a game, after finishing one and after adding removers.
     */
    public void saveCurrentState() {
        gameAdapter.save();
    }

    public String getApiVersion() {
        return gameAdapter.getApiVersion();
    }
}
