/*
 * Runs SqbaFacade's boot-time version check against a local StandInServer inside a headless libGDX
 * application, and checks both the flags read from a good answer and the error code returned when
 * nothing is listening. The service address reaches SqbaFacade only through the "sqba.url" system
 * property, which updateVersions sets before every call and stop clears after all tests.
 * updateVersions joins the success and failure callbacks into one future, so a null result means
 * success.
 */
package com.torromex.digga;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.torromex.sqba.common.ErrorCode;
import com.torromex.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The version and configuration check at boot, through SqbaFacade against the stand-in server,
 * and its error path when the service is unreachable.
 */
public class SqbaVersionCheckTest {
    private static HeadlessApplication application;
    private static StandInServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer(0);
        server.start();
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Preferences written during the check go under the system temp directory.
        config.preferencesDirectory = System.getProperty("java.io.tmpdir") + "/sqba-test-prefs/";
        // The empty adapter has no behaviour; the headless application only has to exist so that
        // libGDX services are set up for SqbaFacade.
        application = new HeadlessApplication(new ApplicationAdapter() { }, config);
    }

    @AfterClass
    public static void stop() {
        application.exit();
        server.stop();
        System.clearProperty("sqba.url");
    }

    private static ErrorCode updateVersions(String url) throws Exception {
        System.setProperty("sqba.url", url);
        CompletableFuture<ErrorCode> result = new CompletableFuture<>();
        // The success callback completes with null and the failure callback completes with the
        // ErrorCode, so the caller can tell the two apart by the value alone.
        SqbaFacade.updateVersions(() -> result.complete(null), result::complete);
        // The 10-second bound makes a callback that never fires end in a TimeoutException instead
        // of hanging the run.
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void versionCheckReadsTheServiceAnswer() throws Exception {
        assertEquals(null, updateVersions(server.getBaseUrl() + "/sqba"));
        assertTrue(SqbaFacade.isProductionMode());
        assertTrue(SqbaFacade.isRateEnabled());
        assertFalse(SqbaFacade.isForceUpdateNeeded());
        assertFalse(SqbaFacade.isUsingLocalFiles());
    }

    @Test
    public void unreachableServiceReportsAConnectionError() throws Exception {
        StandInServer closed = new StandInServer(0);
        String url = closed.getBaseUrl() + "/sqba";
        closed.start();
        // Starting and then stopping the server leaves a URL with nothing behind it, so the
        // request cannot connect.
        closed.stop();
        assertEquals(ErrorCode.CONNECTION_ERROR, updateVersions(url));
    }
}
