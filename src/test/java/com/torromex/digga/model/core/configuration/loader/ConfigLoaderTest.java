package com.torromex.digga.model.core.configuration.loader;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.torromex.digga.DesktopSqbaData;
import com.torromex.digga.SqbaFacade;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The boot's configuration steps: check the versions with the sqba service (here the stand-in
 * server, as on the desktop start), then read the game and offers files into GameConfiguration.
 */
public class ConfigLoaderTest {
    private static HeadlessApplication application;

    @BeforeClass
    public static void startGdx() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = System.getProperty("java.io.tmpdir") + "/config-loader-test-prefs/";
        application = new HeadlessApplication(new ApplicationAdapter() { }, config);
        SqbaFacade.setSqbaData(new DesktopSqbaData());
    }

    @AfterClass
    public static void stopGdx() {
        application.exit();
        System.clearProperty("sqba.url");
    }

    /** Runs the check against a stand-in requiring that version (null: any); tells which way it went. */
    private static String check(String requiredVersion) throws Exception {
        StandInServer server = new StandInServer(0, requiredVersion);
        server.start();
        try {
            System.setProperty("sqba.url", server.getBaseUrl() + "/sqba");
            CompletableFuture<String> result = new CompletableFuture<>();
            ConfigLoader.updateConfiguration(() -> result.complete("ready"),
                    error -> result.complete("error " + error), () -> result.complete("outdated"));
            return result.get(10, TimeUnit.SECONDS);
        } finally {
            server.stop();
        }
    }

    @Test
    public void bundledConfigurationLoads() throws Exception {
        assertEquals("ready", check(null));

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

    /** The game's version (1.0 in the bundled file) does not pass a service that requires 1.1. */
    @Test
    public void versionBelowTheRequiredOneMustBeUpdated() throws Exception {
        assertEquals("outdated", check("1.1"));
    }
}
