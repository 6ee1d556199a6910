/*
 * Loads, signs and writes the game's single save, and hands the loaded SaveState to the rest of
 * the game. Construction runs load once. It first reads the main file as a signed MetaState
 * envelope, then as plain SaveState JSON, and falls back to the backup file when neither works.
 * Saving turns state into JSON, Base64-encodes it, signs it with getSign, writes the envelope to
 * the backup path, parses it back, and only then moves it over the main file. Both state and
 * metaState must be non-null before save, tick or any setter runs, which takes a successful load
 * or a call to startNewGame.
 */
package com.torromex.digga.model.core.saving;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.clanplatform.ui.IClansSaveState;
import com.torromex.common.helpers.SecureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.music.MetaAudioState;
import com.torromex.digga.metrics.IMetrica;
import com.torromex.digga.model.AB.ABState;
import com.torromex.digga.model.advertisement.AdvertisementManagerState;
import com.torromex.digga.model.analytics.AnalyticsState;
import com.torromex.digga.model.antiCheat.AntiCheatManager;
import com.torromex.digga.model.collections.CollectionsState;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.Tickable;
import com.torromex.digga.model.easters.EastersState;
import com.torromex.digga.model.fortune.FortuneManagerState;
import com.torromex.digga.model.friends.FriendState;
import com.torromex.digga.model.game.GameState;
import com.torromex.digga.model.game.entities.general.GeneralState;
import com.torromex.digga.model.gdpr.GdprManagerState;
import com.torromex.digga.model.pets.PetState;
import com.torromex.digga.model.rating.RatingState;
import com.torromex.digga.model.shop.ShopState;
import com.torromex.digga.model.social.SocialState;
import com.torromex.digga.model.tutorial.TutorialState;
import com.torromex.mtg.model.IMTGSaveState;
import com.torromex.referals.ReferralsState;
import com.torromex.utils.delegates.Action;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class SaveManager implements ISaveManager, Tickable {

    /**
     * Every file name goes through generateFileHandle, so these names are relative to local
     * storage, or to ../../Local/ on desktop.
     */
    public static final String CLOUD_SAVE_FILE = "dgr.state.cloud";
    public static final String SAVE_FILE = "dgr.state";

    public static final String BACKUP_SAVE_FILE = "dgr.state.backup";
    /**
     * Receives a single copy of a main file that reached loadUnsigned, and is not overwritten once
     * it exists.
     */
    public static final String OLD_SAVE_FILE_BACKUP = "dgr.old";

    /**
     * Prepended to the Base64 payload before hashing in getSign; changing it makes every existing
     * signed save compare unequal and load as CHEAT.
     */
    private static final String SECRET = "SAVE_SIGN_SECRET_PLACEHOLDER";

    private static final String PLAYER_PREFS_KEY = "player_id";

    /**
     * SUCCESS means state holds a usable save, CHEAT means the file parsed but failed the
     * signature or the unsigned-content check, SAVE_NOT_EXIST means no main file remained, and
     * FAIL means reading or parsing broke.
     */
    public enum LoadResult {
        SUCCESS,
        CHEAT,
        SAVE_NOT_EXIST,
        FAIL
    }

    /**
     * Minimum milliseconds between saves when save is called with debouncing false, checked in
     * canSave against state.lastSaveTime.
     */
    private static final long SAVE_PERIOD = 5 * 1000; // 5 sec
    /**
     * Milliseconds tick waits after lastSaveTime before it forces save(true).
     */
    private static final long AUTOSAVE_PERIOD = 60 * 1000; //60 sec
    private static final String LOG_TAG = SaveManager.class.getSimpleName();


    /**
     * The product is 604,800,000, which is seven days counted in milliseconds; setupMigrationDate
     * adds it to the app timer's current time.
     */
    private static final long TIME_PERIOD_FOR_MIGRATION_DATE_NANOS = 1 * 60 * 60 * 24 * 7 * 1000L; // 7 days
    /**
     * Set only by startNewGame.
     */
    private boolean firstRun;

    //only in this launch app-session, for metrics
    private boolean hasSaveInLaunch;
    /**
     * True only after loadUnsigned accepted a plain JSON save whose player had not yet begun.
     */
    private boolean migratedFromUnsigned;

    private ObjectMapper mapper;

    private SaveState state;

    private MetaState metaState;
    private LoadResult loadResult;

    private IMetrica yandexMetrica;

    /**
     * Stays -1 until setMigrationDate or setupMigrationDate assigns it.
     */
    private long migrationDate = -1;

    /**
     * Keeps the player id recorded by load, which startNewGame reads back.
     */
    private CorruptedSaveResolver corruptedSaveResolver = new CorruptedSaveResolver();

    public SaveManager(IMetrica yandexMetrica) {
        this.yandexMetrica = yandexMetrica;
        mapper = DiggerGame.getObjectMapper();
        try {
            load(true);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            yandexMetrica.sendEvent("save_load_oom", (Action) null);
            loadResult = LoadResult.FAIL;
        }
    }

    /**
     * @param restore - boolean flag that allow or disallow to restore save from backup
     */
    private void load(boolean restore) {
        // A missing main file gets one chance to be rebuilt from the backup before the method
        // settles on SAVE_NOT_EXIST.
        FileHandle file = generateFileHandle(SAVE_FILE);
        if (!file.exists() && restore) {
            tryRestoreFromBackup(file);
        }

        if (!file.exists()) {
            loadResult = LoadResult.SAVE_NOT_EXIST;
            return;
        }

        // if save exist, set old player flag to true
        DiggerGame.becameOldfag();

        // The signed envelope is tried first; FAIL here also covers an empty file or one with no
        // saveState payload, so the plain JSON reader gets a turn next.
        LoadResult result = loadSignedState();

        switch (result) {
            case SUCCESS:
                loadResult = result;
                hasSaveInLaunch = true;
                break;
            case FAIL:
                result = loadUnsigned();
                loadResult = result;
                if (result == LoadResult.SUCCESS) {
                    hasSaveInLaunch = true;
                } else if (result == LoadResult.FAIL) {
                    // The recursive call passes false, so a second FAIL deletes the main file
                    // instead of looping, and its result replaces the loadResult set above.
                    if (restore) {
                        tryRestoreFromBackup(file);
                        load(false);
                    } else {
                        file.delete();
                    }
                } else if (result == LoadResult.CHEAT) {
                    handleCheatSave();
                }
                break;
            case CHEAT:
                handleCheatSave();
                loadResult = result;
                break;
            default:
                loadResult = result;
                break;
        }

        // This also runs after an unsigned CHEAT, because loadUnsigned leaves the parsed state in
        // place.
        if (state != null && state.getGeneralState() != null) {
            corruptedSaveResolver.savePlayerId(state.getGeneralState().getPlayerId());
        }
    }

    /**
     * Replaces state and metaState with empty instances and reports SUCCESS; the event is sent
     * only when the resolver already holds a non-empty player id.
     */
    public void startNewGame() {
        String savedPlayerId = corruptedSaveResolver.getSavedPlayerId();
        if (savedPlayerId != null && !savedPlayerId.isEmpty()) {
            yandexMetrica.sendEvent("Old player started new game", (Action) null);
        }

        firstRun = true;
        metaState = new MetaState();
        state = new SaveState();
        loadResult = LoadResult.SUCCESS;
    }

    /**
     * The report needs both a loaded state and its general state; a signed CHEAT never assigns
     * state, so it is only logged locally. For player id "abc" with isJB true the message ends in
     * "PlayerId: -abc".
     */
    private void handleCheatSave() {
        Gdx.app.error(LOG_TAG, "Somebody tried to spoof savefile");
        if (state == null) {
            return;
        }

        GeneralState generalState = state.getGeneralState();
        if (generalState == null) {
            return;
        }

        String playerId = generalState.getPlayerId();
        String errorString = String.format("Somebody tried to spoof savefile. PlayerId: %s%s", state.getGeneralState().isJB() ? "-" : "", playerId);
        CoreManager.getInstance().getPlatformConnector().logExceptionToCrashlytics(new Exception(errorString));
    }

    /**
     * Returns SUCCESS only when the stored sign equals getSign of the stored Base64 payload and
     * that payload decodes into a SaveState.
     */
    private LoadResult loadSignedState() {
        FileHandle file = generateFileHandle(SAVE_FILE);
        if (!file.exists()) {
            return LoadResult.SAVE_NOT_EXIST;
        }

        boolean equal = false; //check sign
        try {
            String data = file.readString();
            if (data == null || data.isEmpty()) {
                return LoadResult.FAIL;
            }
            metaState = mapper.readValue(data, MetaState.class);
            // A missing sign, or a null from getSign, leaves equal false.
            equal = metaState != null && metaState.sign != null && metaState.sign.equals(getSign(metaState.saveState));
        } catch (IOException e) {
            Gdx.app.error(LOG_TAG, "Loading MetaState error.", e);
            CoreManager.getInstance().getPlatformConnector().logExceptionToCrashlytics(new Exception("MetaState wasn't found or smth else.", e.getCause()));
            return LoadResult.FAIL;
        }

        // Checked after the sign comparison so that an envelope without a payload counts as FAIL
        // rather than CHEAT.
        if (metaState == null || metaState.saveState == null || metaState.saveState.isEmpty()) {
            return LoadResult.FAIL;
        }

        if (equal) {
            try {
                String saveState = metaState.saveState;
                state = mapper.readValue(SecureHelper.convertFromBase64(saveState), SaveState.class);
            } catch (IOException e) {
                Gdx.app.error(LOG_TAG, "Decoding state from MetaState error.", e);
                CoreManager.getInstance().getPlatformConnector().logExceptionToCrashlytics(new Exception("Decoding state from MetaState error.", e.getCause()));
                return LoadResult.FAIL;
            }
        }

        // A mismatched sign returns CHEAT without touching state.
        return equal ? LoadResult.SUCCESS : LoadResult.CHEAT;
    }

    /**
     * Accepts a plain SaveState JSON file only when the player has not progressed; a parsed file
     * with progress, or with no general state, returns CHEAT.
     */
    private LoadResult loadUnsigned() {
        FileHandle file = generateFileHandle(SAVE_FILE);
        if (!file.exists()) {
            return LoadResult.SAVE_NOT_EXIST;
        }
        // The copy is made before parsing, so the original bytes survive even if this read fails
        // and load later deletes the main file.
        tryToCreateOldBackup(file);
        try {
            // use the normal file reading method to get the string
            String data = file.readString();
            // if string is not null convert to JSON and read into the object
            if (data == null || data.isEmpty()) {
                return LoadResult.FAIL;
            }
            state = mapper.readValue(data, SaveState.class);
        } catch (IOException e) {
            Gdx.app.error(LOG_TAG, "Loading unsigned save error.", e);
            CoreManager.getInstance().getPlatformConnector().logExceptionToCrashlytics(new Exception("Loading unsigned save error.", e.getCause()));
            return LoadResult.FAIL;
        }
        // For example, uniqId 0 with speedInfo 0 is accepted as a migration, while uniqId 0 with
        // speedInfo 3 returns CHEAT.
        boolean isUniqIdZero = state != null && state.getGeneralState() != null && state.getGeneralState().getUniqId() == 0;
        boolean notBegan = isUniqIdZero && state.getGeneralState().getSpeedInfo() == 0;
        if (notBegan) {
            // create new metastate
            metaState = new MetaState();

            migratedFromUnsigned = true;

            return LoadResult.SUCCESS;
        }
        return LoadResult.CHEAT;
    }

    /**
     * Only the first copy is kept; later calls find the file already there and leave it alone.
     */
    private void tryToCreateOldBackup(FileHandle handle) {
        FileHandle oldHandle = generateFileHandle(OLD_SAVE_FILE_BACKUP);
        if (!oldHandle.exists()) {
            handle.copyTo(oldHandle);
        }
    }

    /**
     * The backup is copied over the main file only if it parses and its player id matches the
     * current state. When no state is loaded yet, only a present player id is required.
     */
    private void tryRestoreFromBackup(FileHandle file) {
        FileHandle backupFile = generateFileHandle(BACKUP_SAVE_FILE);
        if (backupFile.exists() && isSaveFileValidForParsing(backupFile)) {
            if (file.exists()) {
                file.delete();
            }
            backupFile.copyTo(file);
            // if backup save exist, set old player flag to true
            DiggerGame.becameOldfag();
        }
    }

    /**
     * Time comes from the app timer when CoreManager, its anti-cheat manager and the timer all
     * exist, and falls back to the device clock otherwise.
     */
    @Override
    public boolean save(boolean debouncing) {
        long actualTime = System.currentTimeMillis();

        CoreManager coreManager = CoreManager.getInstance();
        if (coreManager != null) {
            AntiCheatManager acm = coreManager.getAntiCheatManager();
            if (acm != null) {
                IAppTimer appTimer = acm.getAppTimer();
                if (appTimer != null)
                    actualTime = appTimer.getActualTime();
            }
        }

        if (canSave(actualTime, debouncing)) {
            FileHandle backupFile = generateFileHandle(BACKUP_SAVE_FILE);
            FileHandle file = generateFileHandle(SAVE_FILE);

            // lastSaveTime is set before serialization so it goes into the payload;
            // lastSaveLocalTime always uses the device clock.
            state.lastSaveTime = actualTime;
            state.lastSaveLocalTime = System.currentTimeMillis();

            state.prepareSave();
            try {
                // The sign covers the Base64 string exactly as stored, which is the same string
                // loadSignedState hashes again.
                String signedData = SecureHelper.convertToBase64(mapper.writeValueAsString(state));
                metaState.saveState = signedData;
                metaState.sign = getSign(signedData);
                // Writing to the backup path first means a failure here leaves the main file as it
                // was.
                mapper.writeValue(backupFile.file(), metaState);
            } catch (IOException | GdxRuntimeException e) {
                Gdx.app.error(LOG_TAG, "State saving error", e);
                return false;
            }
            // The written file must parse back fully and carry the same player id as state;
            // otherwise the previous main file is kept and analytics is told.
            if (!isSaveFileValidForParsing(backupFile)) {
                if (CoreManager.isInitialized()) {
                    CoreManager.getInstance().getAnalyticsManager().onCorruptedSaving();
                }
                return false;
            }
            try {
                // The main file is replaced only at this point, by moving the verified backup onto
                // it.
                backupFile.moveTo(file);
            } catch (GdxRuntimeException e) {
                if (coreManager != null) {
                    coreManager.getAnalyticsManager().onRewritingSaveFail(e.getMessage());
                }
                return false;
            }
            Gdx.app.log(LOG_TAG, "State is saved");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only CHEAT counts as invalid; FAIL, SAVE_NOT_EXIST and an unset result all pass.
     */
    @Override
    public boolean isSaveValid() {
        return getLoadResult() != LoadResult.CHEAT;
    }

    /**
     * True for CHEAT or FAIL, and also when loadResult is still null; false for SUCCESS and
     * SAVE_NOT_EXIST.
     */
    @Override
    public boolean isSaveLoadFailed() {
        boolean success = getLoadResult() == LoadResult.SUCCESS;
        boolean successOrNotExisted = getLoadResult() != LoadResult.SAVE_NOT_EXIST;

        return !success && successOrNotExisted;
    }

    @Override
    public String getSaveDealId() {
        return corruptedSaveResolver.getDealId();
    }

    /**
     * Unlike save, this reads the app timer with no null checks, so CoreManager and its anti-cheat
     * timer must exist before ticking starts.
     */
    @Override
    public void tick(float dt) {
        long actualTime = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();

        if (canAutoSave(actualTime)) {
            save(true);
        }
    }

    /**
     * Full round trip: envelope JSON, then Base64, then SaveState. Also requires the file's player
     * id to equal the in-memory one when a state is loaded. Any missing part throws
     * NullPointerException, which yields false.
     */
    private boolean isSaveFileValidForParsing(FileHandle saveFile) {
        if (saveFile == null || !saveFile.exists()) {
            return false;
        }

        try {
            String meta = saveFile.readString();
            MetaState state = mapper.readValue(meta, MetaState.class);

            String base64String = state.saveState;
            SaveState saveState = mapper.readValue(SecureHelper.convertFromBase64(base64String), SaveState.class);
            String playerId = saveState.getGeneralState().getPlayerId();
            // With no state loaded, the id is compared with itself, so only a missing id, which
            // throws, makes the check fail.
            String currentPlayerId = this.state == null ? playerId : this.state.getGeneralState().getPlayerId();

            return playerId.equals(currentPlayerId);
        } catch (IOException | NullPointerException | java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Desktop builds keep saves two directories above the local root; other platforms use the
     * local root directly.
     */
    private static FileHandle generateFileHandle(String name) {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return Gdx.files.local("../../Local/" + name);
        } else {
            return Gdx.files.local(name);
        }
    }

    @Override
    public LoadResult getLoadResult() {
        return loadResult;
    }

    public SaveState getState() {
        return state;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public boolean isHasSaveInLaunch() {
        return hasSaveInLaunch;
    }

    public boolean isMigratedFromUnsigned() {
        return migratedFromUnsigned;
    }
    public long getMigrationDate() {
        return migrationDate;
    }

    /**
     * Checks only that a file exists, without parsing it, so a corrupt file still counts.
     */
    public static boolean isHasSave() {
        FileHandle backupFile = generateFileHandle(BACKUP_SAVE_FILE);
        FileHandle file = generateFileHandle(SAVE_FILE);
        return file.exists() || backupFile.exists();
    }

    /**
     * When debouncing is true the save always proceeds. Otherwise, with lastSaveTime 10,000 and
     * actualTime 14,000, the gap of 4,000 is below 5,000 and the save is skipped.
     */
    private boolean canSave(long actualTime, boolean debouncing) {
        if (debouncing) return true;
        return actualTime - state.lastSaveTime >= SAVE_PERIOD;
    }

    /**
     * With lastSaveTime 10,000, an autosave is due once actualTime reaches 70,000.
     */
    private boolean canAutoSave(long actualTime) {
        return actualTime - state.lastSaveTime >= AUTOSAVE_PERIOD;
    }

    /**
     * Returns null when MD5 is unavailable; every later sign comparison then fails, so signed
     * saves load as CHEAT.
     */
    private String getSign(String data) {
        try {
            return SecureHelper.generateMD5(SECRET + data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * These setters write straight into state, so they throw NullPointerException until a load has
     * filled state or startNewGame has run.
     */
    public void setGameState(GameState gameState) {
        state.setGameState(gameState);
    }

    public void setShopState(ShopState shopState) {
        state.setShopState(shopState);
    }

    public void setFortuneState(FortuneManagerState state) {
        this.state.setFortuneState(state);
    }

    public void setGeneralState(GeneralState generalState) {
        state.setGeneralState(generalState);
    }

    public void setAudioControllerState(MetaAudioState state) {
        this.state.setAudioControllerState(state);
    }

    public void setTutorialState(TutorialState tutorialState) {
        state.setTutorialState(tutorialState);
    }

    public void setRatingState(RatingState ratingState) {
        state.setRatingState(ratingState);
    }

    public void setAdvertisementState(AdvertisementManagerState advertisementState) {
        state.setAdvertisementState(advertisementState);
    }

    public void setGdprState(GdprManagerState gdprState) {
        state.setGdprState(gdprState);
    }

    public void setClansState(IClansSaveState clansState) {
        state.setClansState(clansState);
    }

    public void setMtgState(IMTGSaveState saveState) {
        state.setMtgState(saveState);
    }

    public void setReferalsState(ReferralsState referalsState) {
        state.setReferalsState(referalsState);
    }

    public void setFriendState(FriendState friendState) {
        state.setFriendState(friendState);
    }

    public void setAnalyticsState(AnalyticsState state) {
        this.state.setAnalyticsState(state);
    }

    public void setSocialState(SocialState state) {
        this.state.setSocialState(state);
    }

    public void setEastersState(EastersState eastersState) {
        state.setEastersState(eastersState);
    }

    public void setPetState(PetState petState) {
        state.setPetState(petState);
    }

    public void setABState(ABState abState) { this.state.setABState(abState); }

    public void setCollectionsState(CollectionsState collectionsState) {
        state.setCollectionsState(collectionsState);
    }

    public void setMigrationDate(long migrationDate) { this.migrationDate = migrationDate;}

    /**
     * Uses the same anti-cheat clock as save, not the device clock.
     */
    public void setupMigrationDate() {
        migrationDate = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime() + TIME_PERIOD_FOR_MIGRATION_DATE_NANOS;
    }
}
