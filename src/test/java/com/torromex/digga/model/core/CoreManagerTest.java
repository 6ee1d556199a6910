package com.torromex.digga.model.core;

import com.torromex.digga.model.core.saving.SaveManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A first launch through the core as the boot drives it: the managers are built from an empty
 * save, started, ticked and saved on pause, and the next launch loads what was saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreManagerTest {

    @BeforeClass
    public static void startGdx() throws Exception {
        CoreTestGame.startGdx();
    }

    @AfterClass
    public static void stop() {
        CoreTestGame.stop();
    }

    @Test
    public void firstLaunchBuildsStartsTicksAndSaves() throws Exception {
        CoreTestGame.newSaveFolder();
        CoreTestGame game = new CoreTestGame();
        CoreManager core = CoreTestGame.initializeCore(game);
        assertTrue(core.isManagersInitialized());
        assertTrue(core.isFirstRun());
        assertNotNull(core.getGameManager());
        assertNotNull(core.getShopManager());
        CoreTestGame.initializeModules();

        CoreTestGame.onGdxThread(() -> {
            core.start();
            core.tick(0.5f);
            game.pause();
        });
        assertTrue(SaveManager.isHasSave());

        CoreManager.disposeInstance();
        CoreManager.initialise(new CoreTestGame(), new com.torromex.platform.CapPlatformConnector(), null);
        SaveManager saveManager = CoreManager.getInstance().getSaveManager();
        assertEquals(SaveManager.LoadResult.SUCCESS, saveManager.getLoadResult());
        assertFalse(saveManager.isFirstRun());
        assertEquals("77", saveManager.getState().getGeneralState().getPlayerId());
    }
}
