/*
 * Checks the game's time against a signed server time so that offline time can be computed. The
 * constructor wires a DiggerAntiCheatModule with the configured maximum pause, a time worker that
 * reads the last save times from CoreManager, and loadServerTime as its network loader. updateTime
 * starts a calculation, and the module calls back into loadServerTime. Its response handler checks
 * the signature, may negate the player id and checks migration data before it reports success,
 * failure or cheating through the given callbacks.
 */
package com.torromex.digga.model.antiCheat;

import com.badlogic.gdx.Gdx;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.antiCheat.ITimeWorker;
import com.torromex.common.ErrorCode;
import com.torromex.common.helpers.SecureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.Tickable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.network.ErrorData;
import com.torromex.digga.model.network.NetworkManager;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * AntiCheatManager contains logic for check resuming online (checking offline time)
*/
public class AntiCheatManager implements Tickable {
    private final static String LOG_TAG = "AntiCheatManager";

    /**
     * Stored by updateTime and run from checkUnsignedSaveRestoreAvailability when a migrated save
     * is older than the server time.
     */
    private Runnable saveCheatCallback;

    private DiggerAntiCheatModule module;

    public AntiCheatManager() {
        float limit = GameConfiguration.getInstance().getMaxPauseTime();
        INetworkLoader networkLoader = this::loadServerTime;
        ITimeWorker timeWorker = new ITimeWorker() {
            @Override
            public long getLastPauseGameTime() {
                return CoreManager.getInstance().getLastSaveTime();
            }

            @Override
            public long getLastPauseLocalGameTime() {
                return CoreManager.getInstance().getLastSaveLocalTime();
            }
        };
        module = new DiggerAntiCheatModule(timeWorker, networkLoader, limit);
    }

    public boolean isNeedToDownloadServerTime(){
        return module.isNeedUpdateServerTime();
    }
    /**
     * The callback has to be stored before the calculation starts, because the response handler
     * reads this field rather than receiving it as a parameter.
     */
    public void updateTime(boolean startGame, Runnable onSuccess, Action<String> onFailure, Runnable onCheater, Runnable saveCheatCallback){
        this.saveCheatCallback = saveCheatCallback;
        module.calculateOfflineTime(startGame, onSuccess, onFailure, onCheater);
    }

    public float getOfflineTime() { return module.getOfflineTime(); }

    public IAppTimer getAppTimer() { return module.getAppTimer(); }

    private void loadServerTime(boolean startGame, Action<Long> onSuccess, Action<String> onFailure, Runnable onCheater) {

        NetworkManager networkManager = CoreManager.getInstance().getNetworkManager();
        // A fresh random key for each request enters the signature check, so a response only
        // verifies against the request that produced it.
        final String key = SecureHelper.generateRandomSimpleKey();

        Action<Map> onSuccessAction = (data) -> {
            onLoadingServerTimeSuccess(data, key, onSuccess, onFailure, onCheater);
        };
        Action<ErrorData> onFailureAction = (data) -> {
            onLoadingServerTimeFailed(data, onFailure, onCheater);
        };

        // Starting the game uses the startGame call, while later checks only fetch the time; both
        // responses go through the same handlers.
        if (startGame) {
            networkManager.startGame(key, onSuccessAction, onFailureAction);
        } else {
            networkManager.getTime(key, onSuccessAction, onFailureAction);
        }
    }

    private void onLoadingServerTimeSuccess(Map<String, Object> data, String key,
                                            Action<Long> onSuccess, Action<String> onFailure,
                                            Runnable onCheaterDetected) {
        if (data == null) {
            DelegateHelper.invoke(onFailure, "Data map is null");
            return;
        }

        // Response handling needs the network and general managers, so it fails rather than go on
        // while the core is not ready.
        if (!CoreManager.isInitialized() || !CoreManager.getInstance().isManagersInitialized()) {
            DelegateHelper.invoke(onFailure, "Core Manager is not initialized");
            return;
        }

        // The signed fields may sit under "anticheat-time" or directly at the top level of the
        // response.
        Map<String, String> checkingData = null;
        if (data.containsKey("anticheat-time")) {
            try {
                checkingData = (Map<String, String>) data.get("anticheat-time");
            } catch (ClassCastException e) {
                // not a map: fall back to the whole response
                checkingData = (Map<String, String>) (Map) data;
            }
        } else {
            checkingData = (Map<String, String>) (Map) data;
        }

        if (checkingData == null) {
            DelegateHelper.invoke(onFailure, "Checking data is null");
            return;
        }

        if (!checkingData.containsKey("time")) {
            DelegateHelper.invoke(onFailure, "Checking data doesn't contain key \"time\"");
            return;
        }

        if (!checkingData.containsKey("out_key")) {
            DelegateHelper.invoke(onFailure, "Checking data doesn't contain key \"out_key\"");
            return;
        }

        String time = checkingData.get("time");
        // The expected signature is built from the server time string followed by this request's
        // key; a mismatch is treated as cheating, not as a failure.
        String id = String.format("%s%s", time, key);
        String password = "";
        try {
            password = CoreManager.getInstance().getNetworkManager().generateMD5WithApiKey("%2$s%1$s", id);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (password.equals(checkingData.get("out_key"))) {
            // The server sends seconds as a decimal string, which becomes milliseconds here; for
            // example "12.345" becomes 12345.
            final long serverTime = (long) (Double.parseDouble(time) * 1000.0);

            Runnable invokeOnSuccess = () ->{
                DelegateHelper.invoke(onSuccess, serverTime);
            };

            // A response with a top-level time and no player data succeeds at once and skips the
            // player-id check below.
            if (!data.containsKey("player-get") && data.containsKey("time")) {
                invokeOnSuccess.run();
                return;
            }
            if(data.containsKey("need_negative_pid")){
                int pid = (int)data.get("need_negative_pid");
                if(pid > 0){
                    CoreManager.getInstance().getGeneralManager().negatePid();
                }
            }

            // Only responses that carry player data go on to the migration check; the rest succeed
            // here.
            if (!data.containsKey("player-get")) {
                invokeOnSuccess.run();
                return;
            }

            checkUnsignedSaveRestoreAvailability((Map<String, Object>) data.get("player-get"),
                                                 serverTime, invokeOnSuccess, onFailure, onCheaterDetected);
        } else {
            if (onCheaterDetected != null) {
                onCheaterDetected.run();
            }
        }
    }

    private void checkUnsignedSaveRestoreAvailability(Map<String, Object> playerData,
                                                      long serverTime, Runnable onSuccess,
                                                      Action<String> onFailure, Runnable onCheater) {
        // A missing data entry fails; a string payload needs no migration check and succeeds.
        if (!playerData.containsKey("data")) {
            DelegateHelper.invoke(onFailure, "Player map doesn't contain data");
            return;
        }
        if (playerData.get("data") instanceof String) {
            DelegateHelper.run(onSuccess);
        } else {
            Map<String, Object> allData = (Map<String, Object>) playerData.get("data");
            if (allData.containsKey("migration_date")) {
                // A migrated save together with a server time later than the recorded migration
                // date runs saveCheatCallback instead of onSuccess; otherwise the date is stored
                // and the check passes.
                if (CoreManager.getInstance().isMigratedFromUnsignedSave() && serverTime > Long.parseLong(allData.get("migration_date").toString())) {
                    DelegateHelper.run(saveCheatCallback);
                } else {
                    CoreManager.getInstance().setMigrationDate(Long.parseLong(allData.get("migration_date").toString()));
                    DelegateHelper.run(onSuccess);
                }
            } else {
                DelegateHelper.run(onSuccess);
            }
        }
    }

    private void onLoadingServerTimeFailed(ErrorData error, Action<String> onFailure, Runnable onCheaterDetected) {
        // Only an error whose id equals the cheater code counts as cheating; a null error or any
        // other id goes to onFailure, and a non-null error is also logged.
        if (error == null || error.id != ErrorCode.Cheater.value) {
            if (error != null) {
                Gdx.app.error(LOG_TAG, String.format("Error: %s", error.message));
                DelegateHelper.invoke(onFailure, error.toString());
            } else {
                DelegateHelper.invoke(onFailure, "Loading server time failed");
            }
        } else {
            if (onCheaterDetected != null) {
                onCheaterDetected.run();
            }
        }
    }

    @Override
    public void tick(float deltaTime) {
        module.tick(deltaTime);
    }

    public void offlineTick() {
        // No extra tick is applied when the offline time came from the server; otherwise the
        // module is advanced by the computed offline time in a single step.
        if(module.isOfflineTimeFromServer()) return;
        tick(getOfflineTime());
    }
}
