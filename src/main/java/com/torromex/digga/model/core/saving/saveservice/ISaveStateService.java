package com.torromex.digga.model.core.saving.saveservice;

import com.torromex.utils.delegates.Action;

/**
 * Interface for service for saving user state into cloud storage.
 */
public interface ISaveStateService {

    /**
     * Attempts to load state from cloud.
     *
     * @param name name of the save file.
     * @param handler handlers for results.
     */
    void loadState(String name, StateHandler handler);

    /**
     * Attempts to save state into cloud.
     *
     * @param state object with data and save file name.
     * @param onFinish callback on success.
     * @param onFailure callback on failure.
     */
    void saveState(StateData state, Runnable onFinish, Action<StateServiceError> onFailure);

    /**
     * Returns true if state service is available. Should call every time before
     * using state service.
     *
     * @return true is service available.
     */
    boolean isAvailable();
}
