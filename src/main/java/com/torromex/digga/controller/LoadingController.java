/*
 * Runs the game's startup checks as a chain of states: configuration update and parsing, cloud API
 * connection, cloud save check, save validity check, player creation and anti-cheat time check,
 * ending at Success or at an alert or error state. setState tells the listener only when the
 * rootState changes, then calls startStateProcess to start the work for the new state. Each step
 * enters a Process state, and its callback moves to a success state, which checkLoadingState turns
 * into the next step while setting that step's done flag. Those flags let NotInitialized resume at
 * the first unfinished step. Alert and canceled states wait for the public methods the UI calls,
 * and several results arrive from background threads or callbacks, many posted back with
 * Gdx.app.postRunnable.
 */
package com.torromex.digga.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.loader.ConfigLoader;
import com.torromex.digga.model.core.configuration.loader.ConfigType;
import com.torromex.digga.model.core.saving.SaveManager;
import com.torromex.digga.model.core.saving.StateSynchronizer;
import com.torromex.digga.model.core.saving.saveservice.StateData;
import com.torromex.platform.PlatformConnector;
import com.torromex.sqba.common.ErrorCode;

import java.util.HashMap;
import java.util.Map;

public class LoadingController {
    private static final String LOG_TAG = LoadingController.class.getSimpleName();
    /**
     * Stored in errorCode when the configuration check reports that a forced update is needed, so
     * getErrorCode can report it.
     */
    private static final int ERROR_NEED_FORCE_UPDATE = 1001;
    private static final String CHEATER_ERROR_EVENT = "cheater_error";
    private static final String NETWORK_ERROR_EVENT = "network_error";

    private PlatformConnector platformConnector;
    private StateSynchronizer stateSynchronizer;

    /**
     * Each flag marks a finished step. NotInitialized in checkLoadingState picks the first step
     * whose flag is false.
     */
    private boolean connectedToGameApi;
    private boolean saveStateChecked;
    private boolean configurationUpdated;
    private boolean userChecked;
    private boolean firstRun;
    private boolean saveSpoofChecked;
    private boolean restoredFromCloud;

    private LoadingState state = LoadingState.NotInitialized;
    /**
     * Set only by the configuration and anti-cheat error paths. Any other error leaves the
     * previous value in place.
     */
    private int errorCode;

    private LoadingControllerListener listener;

    public LoadingController(boolean firstRun, PlatformConnector platformConnector, StateSynchronizer stateSynchronizer,
                             LoadingControllerListener listener) {
        this.listener = listener;
        this.firstRun = firstRun;
        this.stateSynchronizer = stateSynchronizer;
        this.platformConnector = platformConnector;

        // When this is not the first run, every step except the anti-cheat check is marked done,
        // so the chain starts directly at CheckTimeCheater.
        connectedToGameApi = !firstRun;
        saveStateChecked = !firstRun;
        configurationUpdated = !firstRun;
        userChecked = !firstRun;
        saveSpoofChecked = !firstRun;

        checkLoadingState();
    }

    public LoadingState getState() {
        return state;
    }

    private void setState(LoadingState newState) {
        // Setting the current state again returns early and restarts nothing.
        if (state == newState) return;

        // Moving from CheckConfiguration to CheckConfigurationProcess shares one root, so the
        // listener is not called. Moving from CheckConfigurationProcess to ConfigReading changes
        // the root, so it is.
        boolean isRootStateChanged = state.rootState != newState.rootState;
        state = newState;
        if (isRootStateChanged && listener != null) {
            listener.onStateChanged(state.rootState);
        }

        // This recurses through startStateProcess and checkLoadingState, so one setState call can
        // run several synchronous steps before it returns.
        startStateProcess();
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * configurationUpdated is not cleared, so a restart resumes from the cloud connection without
     * downloading the configuration again.
     */
    public void tryToRestart() {
        connectedToGameApi = false;
        saveStateChecked = false;
        saveSpoofChecked = false;
        userChecked = false;
        restoredFromCloud = false;

        setState(LoadingState.NotInitialized);
        // startStateProcess does nothing for NotInitialized, so this explicit call is what picks
        // the next step. It also covers the case where the state was already NotInitialized and
        // setState returned early.
        checkLoadingState();
    }

    /**
     * Only acts while ShowSaveAlert is waiting. restoredFromCloud later lets the anti-cheat check
     * accept an old save instead of flagging it.
     */
    public void onSaveConflictIsResolved() {
        if (getState() != LoadingState.ShowSaveAlert) return;

        Gdx.app.log(LOG_TAG, "Save conflict is resolved. Restored from GPlay.");
        restoredFromCloud = true;
        setState(LoadingState.CheckCloudSaveStateSuccess);
    }

    /**
     * Accepted from both the player id alert and the save loading error. It drops the
     * synchronizer's states and starts a new game if CoreManager is ready.
     */
    public void acceptIncorrectIdWarnings() {
        if (getState() != LoadingState.ShowIncorrectPlayerIdAlert && getState() != LoadingState.DetectedSaveLoadingError) return;

        stateSynchronizer.clearStates();

        // Cleared so that any later resume through NotInitialized reconnects to the cloud API.
        connectedToGameApi = false;
        Gdx.app.log(LOG_TAG, "Warning about incorrect id is passed");

        if(CoreManager.isInitialized()) {
            CoreManager.getInstance().startNewGame();
        }

        // The chain continues from the save validity check. The following checkLoadingState call
        // then acts on whatever state the chain stopped at, and does nothing for Process, alert or
        // error states.
        setState(LoadingState.CheckCloudSaveStateSuccess);
        checkLoadingState();
    }

    /**
     * Resumes from the first unfinished step, normally ConnectToGameApis because its flag is still
     * false.
     */
    public void repeatConnectToGameApi() {
        if (getState() != LoadingState.ConnectToGameApiCanceled) return;

        Gdx.app.log(LOG_TAG, "Repeating connection to cloud");
        setState(LoadingState.NotInitialized);
        checkLoadingState();
    }

    public void cancelConnectToGameApi() {
        if (getState() != LoadingState.ConnectToGameApiCanceled) return;

        // Continues without the cloud by marking the connection done and skipping straight past
        // the cloud save check.
        connectedToGameApi = true;
        Gdx.app.log(LOG_TAG, "Canceled connection to cloud. Continuing");
        setState(LoadingState.CheckCloudSaveStateSuccess);
    }

    /**
     * Each success state sets its step's flag and moves to the next step. States without a case
     * wait here for a callback or a UI action.
     */
    private void checkLoadingState() {
        switch (state) {
            case ConfigSuccess:
                configurationUpdated = true;
                setState(LoadingState.ConnectToGameApis);
                break;

            case CheckCloudSaveStateSuccess:
                saveStateChecked = true;
                setState(LoadingState.CheckSaveSpoof);
                break;

            case ConnectToGameApiSuccess:
                connectedToGameApi = true;
                setState(LoadingState.CheckCloudSaveState);
                break;

            case CheckIsUserCreatedSuccess:
                userChecked = true;
                setState(LoadingState.CheckTimeCheater);
                break;

            case InitializeCoreManager:
                // Reaching InitializeCoreManager means the save check passed, so the save check's
                // flag is set here.
                saveSpoofChecked = true;
                setState(LoadingState.CheckIsUserCreated);
                break;

            // With configuration updated and connected but the save not checked, this picks
            // CheckCloudSaveState.
            case NotInitialized:
                if (!configurationUpdated) {
                    setState(LoadingState.CheckConfiguration);
                } else if (!connectedToGameApi) {
                    setState(LoadingState.ConnectToGameApis);
                } else if (!saveStateChecked) {
                    setState(LoadingState.CheckCloudSaveState);
                } else if (!saveSpoofChecked) {
                    setState(LoadingState.CheckSaveSpoof);
                } else if (!userChecked) {
                    setState(LoadingState.CheckIsUserCreated);
                } else {
                    setState(LoadingState.CheckTimeCheater);
                }
                break;

            default:
                break;
        }
    }

    /**
     * States with no case, such as NotInitialized, Process states, alerts, errors and Success,
     * start nothing.
     */
    private void startStateProcess() {
        switch (state) {
            case ConfigSuccess:
            case CheckCloudSaveStateSuccess:
            case ConnectToGameApiSuccess:
            case CheckIsUserCreatedSuccess:
            // checkLoadingState has no case for ConnectToGameApiCanceled, so this state waits for
            // repeatConnectToGameApi or cancelConnectToGameApi.
            case ConnectToGameApiCanceled:
            case InitializeCoreManager:
                checkLoadingState();
                break;

            case CheckConfiguration:
                checkConfiguration();
                break;
            case ConfigReading:
                readConfiguration();
                break;

            case ConnectToGameApis:
                connectToGameApis();
                break;
            case CheckCloudSaveState:
                checkSaveState();
                break;

            case CheckSaveSpoof:
                checkSaveSpoof();
                break;

            case CheckIsUserCreated:
                checkIsUserCreated();
                break;

            case CheckTimeCheater:
                checkCheater();
                break;
        }
    }

    private void readConfiguration() {
        // This guard, like the ones in the other step methods, stops a step from starting when the
        // state has already moved on.
        if (state != LoadingState.ConfigReading) return;

        // Both the Game and Offers config files are read on a background thread.
        new Thread(() -> {
            try {
                FileHandle handle = ConfigLoader.getConfigFileHandle(ConfigType.Game);
                String data = handle.readString();
                GameConfiguration.initialise(data, ConfigLoader.getConfigFileHandle(ConfigType.Offers).readString());
            } catch (Exception e) {
                // Any failure while reading or parsing clears back to NotInitialized.
                // configurationUpdated is still false, so the configuration check starts again.
                Gdx.app.postRunnable(() -> {
                    setState(LoadingState.NotInitialized);
                    checkLoadingState();
                });

                return;
            }
            Gdx.app.postRunnable(() -> setState(LoadingState.ConfigSuccess));
        }).start();
    }

    private void connectToGameApis() {
        if (state != LoadingState.ConnectToGameApis) return;

        Gdx.app.log(LOG_TAG, "Connecting to cloud");

        // The state moves to the Process state before the connection request, so a second call is
        // rejected by the guard above.
        setState(LoadingState.ConnectToGameApiProcess);
        platformConnector.connectToGameApi(false, (() -> {
            Gdx.app.log(LOG_TAG, "Cloud connected");
            setState(LoadingState.ConnectToGameApiSuccess);
        }), error -> failureConnectToApi(error.toString()));
    }

    private void checkSaveState() {
        if (state != LoadingState.CheckCloudSaveState) return;

        Gdx.app.log(LOG_TAG, "Checking cloud save state");

        setState(LoadingState.CheckCloudSaveStateProcess);

        // With no local state file, the save is fetched from the server. Otherwise the cloud and
        // local player ids are compared.
        if(!Gdx.files.local("dgr.state").exists()) {
            stateSynchronizer.syncStateFromServer(syncFromServerCallbacks);
        } else {
            checkPlayersCorrect();
        }
    }

    private void checkSaveSpoof() {
        if(state != LoadingState.CheckSaveSpoof) return;

        // A missing CoreManager also falls into the else branch and is reported as a save cheater
        // error.
        if (CoreManager.getInstance() != null && CoreManager.getInstance().getSaveManager().isSaveValid()) {
            Gdx.app.log(LOG_TAG, "Save is valid");

            if(CoreManager.getInstance().getSaveManager().isSaveLoadFailed()) {
                setState(LoadingState.DetectedSaveLoadingError);
            } else {
                setState(LoadingState.InitializeCoreManager);
            }
        } else {
            Gdx.app.log(LOG_TAG, "Detected save spoof.");

            String playerId = null;

            if (CoreManager.getInstance() != null &&
                    CoreManager.getInstance().getGeneralManager() != null &&
                    CoreManager.getInstance().getGeneralManager().getState() != null) {
                playerId = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();
            }

            // playerId is assigned twice, so it is not effectively final. This copy is what the
            // anonymous HashMap subclass can capture.
            String finalPlayerId = playerId;
            HashMap<String, Object> map = new HashMap<String, Object>() {{
                put("player_id", finalPlayerId);
                put("reason", "invalid_signature");
            }};

            platformConnector.getYandexMetrica().sendEvent(CHEATER_ERROR_EVENT, map, null);
            setState(LoadingState.DetectedSaveCheaterError);
        }
    }

    private void checkPlayersCorrect() {
        if (stateSynchronizer.isPlayersIdCorrect()) {
            Gdx.app.log(LOG_TAG, "Cloud save synchronized");
            setState(LoadingState.CheckCloudSaveStateSuccess);
        } else {
            Gdx.app.log(LOG_TAG, "Player id from cloud and local id are different");
            Gdx.app.postRunnable(() -> setState(LoadingState.ShowIncorrectPlayerIdAlert));
        }
    }

    private StateSynchronizer.SyncFromServerCallbacks syncFromServerCallbacks = new StateSynchronizer.SyncFromServerCallbacks() {
        @Override
        public void onFinishSyncWithState(StateData state) {
            // A state counts as data only if its data string is non-empty. Otherwise a new game
            // starts.
            boolean hasData = state != null && state.data != null && state.data.length() > 0;
            if (hasData) {
                // ShowSaveAlert waits for onSaveConflictIsResolved.
                Gdx.app.postRunnable(() -> setState(LoadingState.ShowSaveAlert));
            } else { // No data on server, create new game
                Gdx.app.postRunnable(() -> setState(LoadingState.CheckCloudSaveStateSuccess));
            }
        }

        @Override
        public void onFinishSyncWithoutData() {
            Gdx.app.postRunnable(() -> setState(LoadingState.CheckCloudSaveStateSuccess));
        }

        @Override
        public void onFailConnection() {
            failureConnectToApi("Connection failure");
        }
    };

    private void failureConnectToApi(String error) {
        Gdx.app.postRunnable(() -> {
            //continue play if connection has failed and save exists
            if (SaveManager.isHasSave()) {
                Gdx.app.log(LOG_TAG, "Cloud sync denied. Continuing");
                setState(LoadingState.CheckCloudSaveStateSuccess);
            } else {
                Gdx.app.log(LOG_TAG, "Cloud sync error");
                setState(LoadingState.ConnectToGameApiCanceled);
            }
        });
    }

    private void checkConfiguration() {
        if (state != LoadingState.CheckConfiguration) return;

        setState(LoadingState.CheckConfigurationProcess);

        // updateConfiguration runs on its own thread and reports through three callbacks: valid,
        // network error and forced update.
        new Thread(() -> {
            ConfigLoader.updateConfiguration(() -> {
                Gdx.app.log(LOG_TAG, "Configuration valid");
                setState(LoadingState.ConfigReading);
            }, (ErrorCode code) -> {
                Map<String, Object> params = new HashMap<>();
                params.put("Error on update configuration", code.toString());

                platformConnector.getYandexMetrica().sendEvent(NETWORK_ERROR_EVENT, params, null);
                Gdx.app.log(LOG_TAG, "Detected network error on configuration check");
                // The numeric code is kept for getErrorCode.
                errorCode = code.code;
                setState(LoadingState.DetectedNetworkError);
            }, () -> Gdx.app.postRunnable(() -> {
                Map<String, Object> params = new HashMap<>();
                params.put("Need force update!", null);

                platformConnector.getYandexMetrica().sendEvent(NETWORK_ERROR_EVENT, params, null);
                errorCode = ERROR_NEED_FORCE_UPDATE;
                setState(LoadingState.DetectedNetworkError);
            }));
        }).start();
    }

    private void checkIsUserCreated() {
        if (state != LoadingState.CheckIsUserCreated) return;

        setState(LoadingState.CheckIsUserCreatedProcess);
        // If CoreManager or its general manager is missing, the state returns to NotInitialized.
        CoreManager manager = CoreManager.getInstance();
        if (manager != null && manager.getGeneralManager() != null) {
            manager.getGeneralManager().createPlayerIfNeeded(() -> {
                Gdx.app.log(LOG_TAG, "User check passed");
                setState(LoadingState.CheckIsUserCreatedSuccess);
            }, (errorData) -> {
                Map<String, Object> params = new HashMap<>();
                params.put("error on creating new player", errorData);

                platformConnector.getYandexMetrica().sendEvent(NETWORK_ERROR_EVENT, params, null);
                Gdx.app.log(LOG_TAG, "Detected network error on user check");
                setState(LoadingState.DetectedNetworkError);
            });
        } else {
            Gdx.app.log(LOG_TAG, "CoreManager is null. Reinitializing.");
            setState(LoadingState.NotInitialized);
        }
    }

    private void checkCheater() {
        if (state != LoadingState.CheckTimeCheater) return;

        setState(LoadingState.CheckTimeCheaterProcess);

        CoreManager manager = CoreManager.getInstance();

        // The four callbacks are success, network error, time cheater and outdated save after
        // migration.
        manager.getAntiCheatManager().updateTime(firstRun, () -> {
            Gdx.app.log(LOG_TAG, "Cheater check success");
            setState(LoadingState.Success);
        }, (errorData) -> {
            Map<String, Object> params = new HashMap<>();
            params.put("error on update anticheat", errorData);

            platformConnector.getYandexMetrica().sendEvent(NETWORK_ERROR_EVENT, params, null);
            Gdx.app.log(LOG_TAG, "Detected network error on update anticheat");

            // Only errors whose text contains "unreachable" set errorCode. Other errors keep the
            // previous value.
            if (errorData.contains("unreachable")) {
                errorCode = com.torromex.common.ErrorCode.REQUEST_ERROR.value;
            }
            setState(LoadingState.DetectedNetworkError);
        }, () -> {
            Gdx.app.log(LOG_TAG, "Detected time cheater");
            setState(LoadingState.DetectedTimeCheaterError);
        }, () -> {
            // An outdated save is accepted when the player chose the cloud save in the save alert.
            if (!restoredFromCloud) {
                Gdx.app.log(LOG_TAG, "Detected save cheater");

                String playerId = null;

                if (CoreManager.getInstance() != null &&
                        CoreManager.getInstance().getGeneralManager() != null &&
                        CoreManager.getInstance().getGeneralManager().getState() != null) {
                    playerId = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();
                }

                String finalPlayerId = playerId;
                HashMap<String, Object> map = new HashMap<String, Object>() {{
                    put("player_id", finalPlayerId);
                    put("reason", "old_save_after_migration");
                }};

                platformConnector.getYandexMetrica().sendEvent(CHEATER_ERROR_EVENT, map, null);
                setState(LoadingState.DetectedSaveCheaterError);
            } else {
                Gdx.app.log(LOG_TAG, "Found late migration. But restored from GPlay.");
                setState(LoadingState.Success);
            }});
    }

    /*
        region Enums
    */

    public interface LoadingControllerListener {
        void onStateChanged(LoadingState state);
    }

    /**
     * rootState groups each Process or success state under the step state it belongs to, and that
     * root is what the listener receives. For example, ConfigSuccess reports ConfigReading.
     * isError marks the alert and error states that need user action.
     */
    public enum LoadingState {
        NotInitialized,
        CheckConfiguration,
        CheckConfigurationProcess(CheckConfiguration),
        ConfigReading,
        ConfigSuccess(ConfigReading),
        ConnectToGameApis,
        ConnectToGameApiProcess(ConnectToGameApis),
        ConnectToGameApiSuccess,
        ConnectToGameApiCanceled,
        CheckCloudSaveState,
        CheckCloudSaveStateProcess(CheckCloudSaveState),
        ShowSaveAlert,
        ShowIncorrectPlayerIdAlert(true),
        CheckCloudSaveStateSuccess,
        CheckSaveSpoof,
        InitializeCoreManager,
        CheckIsUserCreated,
        CheckIsUserCreatedProcess(CheckIsUserCreated),
        CheckIsUserCreatedSuccess,
        CheckTimeCheater,
        CheckTimeCheaterProcess(CheckTimeCheater),
        Success,
        DetectedNetworkError(true),
        DetectedSaveCheaterError(true),
        DetectedTimeCheaterError(true),
        DetectedSaveLoadingError(true);

        public final LoadingState rootState;
        public final boolean isError;

        LoadingState() {
            this(null, false);
        }

        LoadingState(boolean isError) {
            this(null, isError);
        }

        LoadingState(LoadingState rootState) {
            this(rootState, false);
        }

        LoadingState(LoadingState rootState, boolean isError) {
            // An enum constant cannot pass itself to its own constructor, so a null root stands
            // for the constant itself.
            this.rootState = rootState == null ? this : rootState;
            this.isError = isError;
        }
    }
}
