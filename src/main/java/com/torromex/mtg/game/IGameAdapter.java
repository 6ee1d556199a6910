/*
 * Lists the calls GameConnector forwards one by one, so an implementation answers for all of them.
 * Spending and profile lookups report back only through callbacks, never by return value.
 */
package com.torromex.mtg.game;

import com.torromex.mtg.model.entities.PlayerProfile;
import com.torromex.utils.delegates.Action;

import java.math.BigDecimal;
import java.util.List;

/**
 * What the tower game needs from the game that hosts it: currencies, the player and his friends,
 * notifications and alerts, saving.
 */
public interface IGameAdapter {
    /**
     * Its failure callback takes a String, while spendCrystals' takes none.
     */
    void spendCoins(BigDecimal amount, Runnable onSuccess, Action<String> onFailed);

    void addCoins(BigDecimal amount);

    BigDecimal getCoins();

    BigDecimal getCoinsPerSecond();

    void spendCrystals(BigDecimal amount, Runnable onSuccess, Runnable onFailed);

    void addCrystals(BigDecimal amount);

    String getPlayerId();

    String prettyFormatNumber(BigDecimal number);

    void showNeutralNotification(String text);

    void showPositiveNotification(String text);

    void showNegativeNotification(String text);

    void getPlayerProfileById(long playerId, Action<PlayerProfile> onDataReceived, Runnable onError);

    void getPlayerProfilesByIds(long[] playerIds, Action<List<PlayerProfile>> onDataReceived, Runnable onError);

    PlayerProfile getCurrentPlayer();

    void showCrystalAlert(BigDecimal amount);

    void showCoinsAlert(BigDecimal amount);

    /**
     * The onBuy given by GameController adds one remover to the game state.
     */
    void showFreeRemoverAlert(Runnable onBuy, Runnable onCancel);

    void showBuyRemoversAlert();

    /**
     * Reached through GameConnector.saveCurrentState.
     */
    void save();

    BigDecimal getScore();

    String getApiVersion();
}
