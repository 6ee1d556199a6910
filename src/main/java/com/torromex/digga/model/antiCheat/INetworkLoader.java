/*
 * Callback contract through which the anti-cheat module asks for the server time.
 */
package com.torromex.digga.model.antiCheat;

import com.torromex.utils.delegates.Action;

interface INetworkLoader {
    void loadNetworkTime(boolean startGame, Action<Long> onSuccess, Action<String> onFailure, Runnable onCheaterDetected);
}
