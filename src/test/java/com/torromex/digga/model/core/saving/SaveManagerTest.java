/*
 * Tests SaveManager on a headless libGDX application whose Gdx.files is wrapped in a proxy, so
 * that local file lookups land in a temporary folder, and that folder is emptied before each test.
 * Each test builds a new game for a given player id through newGameWithPlayer and saves it. It
 * then constructs a fresh SaveManager and reads its load result, which is ready as soon as the
 * constructor returns. The cases are a plain round trip, an edited payload under its old
 * signature, a save held only in the backup file, and a non-forced save made right after another.
 * The static folder is shared by every test.
 */
package com.torromex.digga.model.core.saving;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.torromex.digga.metrics.IMetrica;
import com.torromex.digga.metrics.MetricaError;
import com.torromex.digga.model.game.entities.general.GeneralState;
import com.torromex.utils.delegates.Action;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Saving and loading the game through SaveManager: the signed envelope, its backup step and the
 * check that refuses an edited save.
 */
public class SaveManagerTest {
    private static HeadlessApplication application;
    private static FileHandle folder;

    /**
     * A no-op metrics sink, so SaveManager can report events and errors without any service behind
     * it.
     */
    private final IMetrica metrica = new IMetrica() {
        @Override
        public void sendEvent(String eventName, Action<MetricaError> handler) { }

        @Override
        public void sendEvent(String eventName, Map<String, Object> params) { }

        @Override
        public void sendError(String errorName, Action<MetricaError> handler) { }
    };

    @BeforeClass
    public static void startGdx() {
        application = new HeadlessApplication(new ApplicationAdapter() { });
        folder = FileHandle.tempDirectory("dgr-save");
        // The real Files object is kept so that every method except local can be delegated to it;
        // calling Gdx.files inside the handler would reach the proxy again.
        Files files = Gdx.files;
        // Local files of the save go to a folder of their own instead of the working directory.
        Gdx.files = (Files) java.lang.reflect.Proxy.newProxyInstance(Files.class.getClassLoader(),
                new Class[]{Files.class}, (proxy, method, args) -> {
                    // Only local(path) is redirected, resolving the path as a child of the
                    // temporary folder.
                    if (method.getName().equals("local")) {
                        return folder.child((String) args[0]);
                    }
                    return method.invoke(files, args);
                });
    }

    @AfterClass
    public static void stopGdx() {
        folder.deleteDirectory();
        application.exit();
    }

    @Before
    public void clearFolder() {
        // Each test starts without a save file, which newGameWithPlayer checks through
        // SAVE_NOT_EXIST.
        folder.emptyDirectory();
    }

    private SaveManager newGameWithPlayer(String playerId) {
        SaveManager saveManager = new SaveManager(metrica);
        assertEquals(SaveManager.LoadResult.SAVE_NOT_EXIST, saveManager.getLoadResult());

        saveManager.startNewGame();
        GeneralState generalState = new GeneralState();
        // Only playerId is set, which gives each test one value to compare after loading.
        generalState.parseIosMap(Collections.singletonMap("playerId", playerId));
        saveManager.setGeneralState(generalState);
        return saveManager;
    }

    @Test
    public void savedGameLoadsBack() {
        SaveManager saveManager = newGameWithPlayer("42");
        assertTrue(saveManager.save(true));

        assertTrue(SaveManager.isHasSave());
        // A finished save leaves no backup file behind.
        assertFalse(folder.child(SaveManager.BACKUP_SAVE_FILE).exists());

        SaveManager loaded = new SaveManager(metrica);
        assertEquals(SaveManager.LoadResult.SUCCESS, loaded.getLoadResult());
        assertTrue(loaded.isSaveValid());
        assertFalse(loaded.isSaveLoadFailed());
        assertEquals("42", loaded.getState().getGeneralState().getPlayerId());
        // An equal last save time shows that the stored state, not a fresh one, was read.
        assertEquals(saveManager.getState().getLastSaveTime(), loaded.getState().getLastSaveTime());
    }

    @Test
    public void editedSaveIsRefused() {
        assertTrue(newGameWithPlayer("7").save(true));

        // Swap in a payload with another player id, keeping the old signature.
        FileHandle file = folder.child(SaveManager.SAVE_FILE);
        String envelope = file.readString();
        // Keeps only the quoted value of the "state" field, the Base64 payload; for an envelope
        // {"state":"QUJD","x":"y"} it yields QUJD.
        String payload = envelope.replaceAll(".*\"state\"\\s*:\\s*\"([^\"]*)\".*", "$1");
        String edited = com.torromex.common.helpers.SecureHelper.convertToBase64(
                com.torromex.common.helpers.SecureHelper.convertFromBase64(payload).replace("\"7\"", "\"8\""));
        // Proves the decoded payload held "7", so the file really changes.
        assertNotEquals(payload, edited);
        file.writeString(envelope.replace(payload, edited), false);

        SaveManager loaded = new SaveManager(metrica);
        // The signature no longer matches the payload, so the load is reported as CHEAT.
        assertEquals(SaveManager.LoadResult.CHEAT, loaded.getLoadResult());
        assertFalse(loaded.isSaveValid());
    }

    @Test
    public void missingSaveIsRestoredFromItsBackup() {
        assertTrue(newGameWithPlayer("9").save(true));
        // A save that stopped after writing the backup, before it replaced the main file.
        folder.child(SaveManager.SAVE_FILE).moveTo(folder.child(SaveManager.BACKUP_SAVE_FILE));

        // With the main file gone, the load falls back to the backup and still reports SUCCESS.
        SaveManager loaded = new SaveManager(metrica);
        assertEquals(SaveManager.LoadResult.SUCCESS, loaded.getLoadResult());
        assertEquals("9", loaded.getState().getGeneralState().getPlayerId());
    }

    @Test
    public void quickSavesWaitForTheSavePeriod() {
        SaveManager saveManager = newGameWithPlayer("5");
        assertTrue(saveManager.save(true));
        // A save without debouncing right after another one is skipped.
        assertFalse(saveManager.save(false));
        // A forced save ignores the save period and is written again.
        assertTrue(saveManager.save(true));
    }
}
