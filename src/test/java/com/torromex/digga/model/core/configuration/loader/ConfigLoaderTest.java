package com.torromex.digga.model.core.configuration.loader;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.torromex.digga.model.core.configuration.GameConfiguration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The boot's configuration steps: check the versions, then read the game and offers files into
 * GameConfiguration.
 */
public class ConfigLoaderTest {
    private static HeadlessApplication application;

    @BeforeClass
    public static void startGdx() {
        application = new HeadlessApplication(new ApplicationAdapter() { });
    }

    @AfterClass
    public static void stopGdx() {
        application.exit();
    }

    @Test
    public void bundledConfigurationLoads() {
        boolean[] ready = {false};
        ConfigLoader.updateConfiguration(() -> ready[0] = true, error -> fail("error " + error), () -> fail("outdated"));
        assertTrue(ready[0]);

        GameConfiguration.initialise(
                ConfigLoader.getConfigFileHandle(ConfigType.Game).readString(),
                ConfigLoader.getConfigFileHandle(ConfigType.Offers).readString());

        GameConfiguration configuration = GameConfiguration.getInstance();
        assertNotNull(configuration.getTeleportData());
        assertNotNull(configuration.getVisualParams());
        assertNotNull(configuration.getApiUrl());
        assertNotNull(configuration.getOffersData());
        assertNotNull(ConfigLoader.getConfigFileHandle(ConfigType.Clans));
    }
}
