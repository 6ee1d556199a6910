/*
 * Fits the shared AntiCheatModule to this game by passing its server time request to an injected
 * INetworkLoader, which AntiCheatManager supplies as its own loadServerTime.
 */
package com.torromex.digga.model.antiCheat;

import com.torromex.antiCheat.AntiCheatModule;
import com.torromex.antiCheat.ITimeWorker;
import com.torromex.utils.delegates.Action;

class DiggerAntiCheatModule extends AntiCheatModule {

    private INetworkLoader networkLoader;

    protected DiggerAntiCheatModule(ITimeWorker timeWorker, INetworkLoader networkLoader, float maxPauseTime) {
        super(timeWorker, maxPauseTime);
        this.networkLoader = networkLoader;
    }
    @Override
    protected void loadCurrentServerTime(boolean startGame, Action<Long> onSuccess, Action<String> onFailure, Runnable onCheater) {
        this.networkLoader.loadNetworkTime(startGame, onSuccess, onFailure, onCheater);
    }
}
