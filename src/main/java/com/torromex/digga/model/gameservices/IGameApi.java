package com.torromex.digga.model.gameservices;

import com.torromex.common.ErrorCode;
import com.torromex.utils.delegates.Action;

public interface IGameApi {

    // MARK: - Connection

    /**
     * Tries to connect to the game api
     * @param showUI whether UI may be shown
     * @param onSuccess executes when user is connected
     * @param onError executed if an auth error occurred
     */
    void connect(boolean showUI, Runnable onSuccess, Action<ErrorCode> onError);

    /**
     * Ends the session started by connect.
     */
    void disconnect();

    /**
     * True after connect succeeded and until disconnect.
     */
    boolean isConnected();
}
