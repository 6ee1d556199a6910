/*
 * Bundles the callbacks given to ISaveStateService.loadState: onComplete gets the loaded
 * StateData, onFailure the StateServiceError, and onConflict picks one ConflictData from two. All
 * fields are final and set once; onConflict may be null, as StateSynchronizer passes it.
 */
package com.torromex.digga.model.core.saving.saveservice;

import com.torromex.common.BiFunction;
import com.torromex.utils.delegates.Action;

public class StateHandler {
    public final Action<StateData> onComplete;
    public final Action<StateServiceError> onFailure;
    public final BiFunction<ConflictData, ConflictData, ConflictData> onConflict;

    public StateHandler(Action<StateData> onComplete,
                        Action<StateServiceError> onFailure,
                        BiFunction<ConflictData, ConflictData, ConflictData> onConflict) {
        this.onComplete = onComplete;
        this.onFailure = onFailure;
        this.onConflict = onConflict;
    }
}
