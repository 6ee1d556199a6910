/*
 * Moves the player's save between the local file dgr.state and a cloud slot named dgr_state
 * through the platform's ISaveStateService. An upload reads dgr.state and sends it with the
 * current kilometer as its description. A download goes through a StateHandler whose callbacks
 * parse the received JSON, write it to local sync and cloud files, send a save_loaded event, and
 * post one of the SyncFromServerCallbacks outcomes. The downloaded copy waits in dgr.state.sync
 * until commitSync moves it over dgr.state or clearSyncs deletes it. The callbacks object and the
 * last received StateData are kept in fields between these calls.
 */
package com.torromex.digga.model.core.saving;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.torromex.common.helpers.SecureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.saving.saveservice.ISaveStateService;
import com.torromex.digga.model.core.saving.saveservice.StateData;
import com.torromex.digga.model.core.saving.saveservice.StateHandler;
import com.torromex.digga.model.core.saving.saveservice.StateServiceError;
import com.torromex.digga.model.game.GameManager;
import com.torromex.platform.PlatformConnector;

import java.util.HashMap;
import java.util.Map;

public class StateSynchronizer {
    private final static String TAG = StateSynchronizer.class.getSimpleName();

    /**
     * Sent from onStateLoaded when parsing fails and after a successful write, but not for empty
     * data or file write errors.
     */
    private static final String RESTORED_EVENT_NAME = "save_loaded";
    private static final String PLAYER_ID_PREFERENCE = "player_id";
    private static final String PLAYER_NAME_PREFERENCE = "player_name";
    private static final String PREFERENCE_ID = "com.torromex.digger";
    /**
     * Cloud slot name used by both loadState and saveState, so an upload from syncStateToServer is
     * what syncStateFromServer later fetches.
     */
    private final static String SYNC_STATE = "dgr_state";
    private final static String SYNC_FILE = "dgr.state.sync";
    private static final String ERROR_CONNECT = "State services not available";
    /**
     * Routes loadState results into onStateLoaded and onStateFailure, with no conflict function.
     */
    private final StateHandler handlers = new StateHandler(this::onStateLoaded,
            this::onStateFailure, null);

    private PlatformConnector connector;
    private ISaveStateService stateService;
    /**
     * Read by the load callbacks, so syncStateFromServer stores it before the load starts.
     */
    SyncFromServerCallbacks fromServerCallbacks;
    /**
     * Recorded by onStateLoaded before any check, so it may be null or hold empty or unparsable
     * data.
     */
    private StateData currentState = null;

    public StateSynchronizer(PlatformConnector connector) {
        this.connector = connector;
        stateService = connector.getSaveStateService();
    }

    /**
     * Sync data and call callback
     * @param fromServerCallbacks - callback on finish
     */
    public void syncStateFromServer(SyncFromServerCallbacks fromServerCallbacks) {
        this.fromServerCallbacks = fromServerCallbacks;

        // If the service is null or unavailable, onFailConnection is posted and no load starts.
        if (checkSaveStateService(() -> {
            onFailureConnect(ERROR_CONNECT);
        })) {
            Gdx.app.postRunnable(() -> {
                stateService.loadState(SYNC_STATE, handlers);
            });
        }
    }

    /**
     * Sync current states to server, call callbacks
     * @param onSuccess - callback that will called on saving success
     * @param onFailure - callback that will called on saving failure
     */
    public void syncStateToServer(Runnable onSuccess, Runnable onFailure) {
        // onSuccess is posted after a missing dgr.state, a completed save and a failed save alike,
        // and onFailure only when the service is missing or unavailable.
        if (checkSaveStateService(onFailure)) {
                saveState(stateService, onSuccess);
        }
    }

    public String getSynchronizePlayerName() {
        // Returns an empty string when no name has been stored.
        Preferences preferences = Gdx.app.getPreferences(PREFERENCE_ID);
        return preferences.getString(PLAYER_NAME_PREFERENCE, "");
    }

    /**
     * Check does player have local data
     * @return - true if has
     */
    public boolean hasPlayerLocalData() {
        return connector.getGameServiceModule().hasPlayerLocalData();
    }

    /**
     * Check is player id correct
     * @return - is player id correct
     */
    public boolean isPlayersIdCorrect() {
        return connector.getGameServiceModule().isPlayerCorrect();
    }

    /**
     * Override current state files by cloud files
     */
    public void commitSync() {
        // Deletes dgr.state, its backup and the platform's player states first, so the downloaded
        // file becomes the only main save; dgr.state.cloud is left in place.
        clearStates();
        FileHandle mainState = Gdx.files.local("dgr.state");
        FileHandle syncState = Gdx.files.local(SYNC_FILE);

        if (syncState.exists()) {
            // Without a sync file nothing replaces the already deleted dgr.state, yet the restore
            // is still reported below.
            syncState.moveTo(mainState);
        }

        if (syncState.exists()) {
            syncState.delete();
        }

        connector.getYandexMetrica().setIsRestored();
    }

    public synchronized StateData getCurrentState() {
        return currentState;
    }

    /**
     * Clear sync files and states on device
     */
    public void clearSyncs() {
        clearStates();

        FileHandle syncState = Gdx.files.local(SYNC_FILE);
        if (syncState.exists()) {
            syncState.delete();
        }
    }

    /**
     * With no local save there is nothing to upload, so onFinish is posted at once and the service
     * is not called.
     */
    private void saveState(ISaveStateService service, Runnable onFinish) {
        FileHandle save = Gdx.files.local("dgr.state");
        if (!save.exists()) {
            Gdx.app.log(TAG, "state file not found");
            run(onFinish);
            return;
        }

        String data = save.readString();
        String description = getSaveDescription();
        StateData state = new StateData(data, SYNC_STATE, description);

        service.saveState(state, () -> onSaveComplete(onFinish), e -> onSaveFailure(e, onFinish));
    }

    /**
     * Falls back to "-1" when CoreManager has no instance or that instance has no GameManager, and
     * otherwise uses the current kilometer as text.
     */
    private String getSaveDescription() {
        CoreManager coreModule = CoreManager.getInstance();
        if (coreModule == null) {
            return "-1";
        } else {
            GameManager gameManager = coreModule.getGameManager();
            if (gameManager == null) {
                return "-1";
            } else {
                return String.valueOf(gameManager.getCurrentKilometer());
            }
        }
    }

    private void onSaveFailure(StateServiceError e, Runnable onFinish) {
        Gdx.app.log(TAG, "Save FAIL:" + e.getMessage());
        run(onFinish);
    }

    private void onSaveComplete(Runnable onFinish) {
        Gdx.app.log(TAG, "Save complete");
        run(onFinish);
    }

    private void onFailureConnect(String message) {
        Gdx.app.log(TAG, "Failure connect" + message);

        run(fromServerCallbacks::onFailConnection);
    }

    private void onStateLoaded(StateData state) {
        ObjectMapper mapper = DiggerGame.getObjectMapper();
        // Changes settings on the mapper returned by DiggerGame.getObjectMapper(), so they apply
        // to any later use of it; unknown properties are skipped instead of failing the parse.
        mapper.configure(JsonGenerator.Feature.IGNORE_UNKNOWN, true);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        currentState = state;

        SaveState saveState = null;
        try {
            // Null state, null data or an empty string counts as no cloud save: the without-data
            // callback is posted and nothing is written or reported.
            if (state == null || state.data == null || state.data.isEmpty()) {
                run(() -> {
                    if (fromServerCallbacks != null) {
                        fromServerCallbacks.onFinishSyncWithoutData();
                    }
                });
                return;
            }

            // The payload is MetaState JSON whose saveState field holds Base64 text, which
            // SecureHelper decodes into SaveState JSON; a missing meta or field leaves saveState
            // null, which is still accepted.
            MetaState meta = mapper.readValue(state.data, MetaState.class);
            if (meta != null && meta.saveState != null) {
                saveState = mapper.readValue(SecureHelper.convertFromBase64(meta.saveState), SaveState.class);
            }
        } catch (Exception e) {
            Gdx.app.log(TAG, "Exception on loading state:" + e.getMessage());
            Map<String, Object> reason = new HashMap<String, Object>() {{
                put("failed_to_parse", e.getMessage());
            }};
            HashMap<String, Object> params = new HashMap<String, Object>() {{
                put("error", reason);
            }};
            connector.getYandexMetrica().sendEvent(RESTORED_EVENT_NAME, params, null);
            run(() -> {
                if (fromServerCallbacks != null) {
                    fromServerCallbacks.onFinishSyncWithoutData();
                }
            });
            return;
        }

        FileHandle sync = Gdx.files.local(SYNC_FILE);
        FileHandle cloud = Gdx.files.local("dgr.state.cloud");

        try {
            // Keeps the previous download as dgr.state.backup, then overwrites both files with the
            // raw payload, not the decoded state.
            if (sync.exists()) {
                sync.copyTo(Gdx.files.local("dgr.state.backup"));
            }

            sync.writeString(state.data, false);
            cloud.writeString(state.data, false);
        } catch (GdxRuntimeException e) {
            run(() -> {
                if (fromServerCallbacks != null) {
                    fromServerCallbacks.onFinishSyncWithoutData();
                }
            });
            return;
        }

        final long finalSaveDate;
        String playerId = "unknown";

        // With no SaveState, the player id stays "unknown" and the save date is -1.
        if (saveState != null) {
            if (saveState.getGeneralState() != null) {
                playerId = saveState.getGeneralState().getPlayerId();
            }

            finalSaveDate = saveState.getLastSaveTime();
        } else {
            finalSaveDate = -1;
        }

        Map<String, Object> saveIndex = new HashMap<String, Object>() {{
            put( "save_date", finalSaveDate);
        }};

        String finalPlayerId = playerId;
        Map<String, Object> playerSaves = new HashMap<String, Object>() {{
            put(finalPlayerId, saveIndex);
        }};

        // For player "abc" with last save time 1700 the event carries {"player_id": {"abc":
        // {"save_date": 1700}}}.
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put( "player_id", playerSaves);
        }};

        connector.getYandexMetrica().sendEvent(RESTORED_EVENT_NAME, params, null);

        DiggerGame.becameOldfag();

        run(() -> {
            if (fromServerCallbacks != null) {
                fromServerCallbacks.onFinishSyncWithState(currentState);
            }
        });
    }

    /**
     * Returns true only for a non-null, available service; otherwise it logs and posts onFailure.
     */
    private boolean checkSaveStateService(Runnable onFailure) {
        if (stateService != null && stateService.isAvailable()) {
            return true;
        } else {
            Gdx.app.error(TAG, "Sync to server is fail: service is not available ");
            run(onFailure);
            return false;
        }
    }

    private void onStateFailure(StateServiceError error) {
        Gdx.app.error(TAG, "Sync state is fail:" + error.getMessage());
        if (fromServerCallbacks != null) {
            run(fromServerCallbacks::onFinishSyncWithoutData);
        }
    }

    /**
     * Defers each callback to the libGDX application thread through postRunnable and ignores null,
     * so no callback runs inline.
     */
    private static void run(Runnable runnable) {
        if (runnable != null) {
            Gdx.app.postRunnable(runnable);
        }
    }

    /**
     * Deletes the main save and its backup and resets the platform's player states; the sync and
     * cloud files stay.
     */
    public void clearStates() {

        FileHandle stateFile = Gdx.files.local("dgr.state");
        if (stateFile.exists()) {
            stateFile.delete();
        }

        FileHandle stateBackup = Gdx.files.local("dgr.state.backup");
        if (stateBackup.exists()) {
            stateBackup.delete();
        }

        connector.getGameServiceModule().resetPlayerStates();
    }

    public void moveSaveToBackup() {
        FileHandle stateFile = Gdx.files.local("dgr.state");
        if (stateFile.exists()) {
            stateFile.moveTo(Gdx.files.local("dgr.state.backup"));
        }
    }


    /**
     * Outcomes of syncStateFromServer, all posted to the application thread: with state once the
     * download is stored, without data on empty payload or parse, write or load failure, and fail
     * connection when the service is unavailable at the start.
     */
    public interface SyncFromServerCallbacks {
        void onFinishSyncWithState(StateData state);
        void onFinishSyncWithoutData();
        void onFailConnection();
    }
}
