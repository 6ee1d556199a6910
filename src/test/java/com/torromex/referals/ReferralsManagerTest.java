/*
 * Checks, end to end, that the game core pays crystals for installs made through the player's
 * invite link, against a StandInServer that each test starts. startServerAndConfig starts the
 * server and Gdx, points the game configuration at the server and opens a fresh save folder. The
 * tests then build CoreManager through CoreTestGame, run its steps on the Gdx thread, and poll
 * until the referral work has reached the server or the saved state. invite adds installs on the
 * server side, and launchAndTakeRewards measures the crystals a launch adds. CoreManager and
 * CoreTestGame keep state in statics, so stop tears them down after every test.
 */
package com.torromex.referals;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.CoreTestGame;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.loader.ConfigLoader;
import com.torromex.digga.model.core.configuration.loader.ConfigType;
import com.torromex.platform.CapPlatformConnector;
import com.torromex.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A referrer takes the rewards of the players it invited: each invited install the referral server
 * counts pays the configured crystals once, at the launches after it (the last reward id is saved).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReferralsManagerTest {
    private StandInServer server;

    @After
    public void stop() {
        CoreTestGame.stop();
        // The field stays null if the StandInServer constructor throws, and then only the core is
        // stopped.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void invitedInstallsPayTheReferrerOnce() throws Exception {
        startServerAndConfig();

        invite("88");
        // Passing true makes the launch complete the second part of the tutorial before the core
        // starts; the result is the crystal gain as text, parsed here to compare with 20.
        String paid = launchAndTakeRewards(true);
        assertEquals(20, Integer.parseInt(paid));

        // The next launch pays only the install invited since.
        invite("89");
        // Dropping the CoreManager singleton lets the second launch build a new core. No new save
        // folder is opened, so that core starts from the state the first launch saved, and install
        // 88 is not paid again.
        CoreManager.disposeInstance();
        assertEquals(20, Integer.parseInt(launchAndTakeRewards(false)));
    }

    /** A first launch that starts before the server has given the player its id asks for no rewards yet. */
    @Test
    public void firstLaunchBeforeThePlayerIdStarts() throws Exception {
        startServerAndConfig();
        CoreManager core = firstLaunchBeforeThePlayerId(new CapPlatformConnector());
        CoreTestGame.initializeModules();
        CoreTestGame.onGdxThread(core::start);
        // Nothing here calls createPlayerIfNeeded, unlike the next test, so after start the player
        // id is still null.
        assertNull(core.getGeneralManager().getState().getPlayerId());
    }

    /** A player opened by the invite link of player 77 reports its install once the server has given it its id. */
    @Test
    public void invitedFirstLaunchReportsTheInstallOnceThePlayerHasItsId() throws Exception {
        startServerAndConfig();
        // The override feeds an invite link naming player 77 into the platform's referral object
        // every time the core asks for it, then hands back that same object.
        CoreManager core = firstLaunchBeforeThePlayerId(new CapPlatformConnector() {
            @Override
            public PlatformReferralImpl getReferralsImpl() {
                PlatformReferralImpl referrals = super.getReferralsImpl();
                referrals.onLinkFound("http://127.0.0.1/?invited_by=77");
                return referrals;
            }
        });
        CoreTestGame.initializeModules();
        CoreTestGame.onGdxThread(core::start);
        // Creating the player gives it the id that the install report waits for; both arguments
        // are passed as null.
        CoreTestGame.onGdxThread(() -> core.getGeneralManager().createPlayerIfNeeded(null, null));
        String rewards = "";
        // Polls for at most 200 rounds of 50 ms plus one request each. A round gives the Gdx
        // thread an empty task, then asks the server for player 77's rewards after id -1, and the
        // loop stops once the JSON counts one reward.
        for (int i = 0; i < 200 && !rewards.contains("\"rewards_count\":1"); i++) {
            CoreTestGame.onGdxThread(() -> { });
            Thread.sleep(50);
            rewards = post("/referrals/take-reward", "ref_id=77&last_reward_id=-1");
        }
        // The last response is the failure message, so a failing run shows what the server
        // answered.
        assertTrue(rewards, rewards.contains("\"rewards_count\":1"));
    }

    private void startServerAndConfig() throws Exception {
        server = new StandInServer(0);
        server.start();
        CoreTestGame.startGdx();
        CoreTestGame.onGdxThread(() -> GameConfiguration.initialise(
                ConfigLoader.getConfigFileHandle(ConfigType.Game).readString()
                        .replace("http://127.0.0.1:8080", server.getBaseUrl()),
                ConfigLoader.getConfigFileHandle(ConfigType.Offers).readString()));
        // A new save folder per test keeps the saved state of one test out of the next.
        CoreTestGame.newSaveFolder();
    }

    /** The core as the boot builds it on a first launch, before its checkUser step gives the player an id. */
    private static CoreManager firstLaunchBeforeThePlayerId(CapPlatformConnector connector) throws InterruptedException {
        // initialise must come before getInstance. postponedInitialization reports through the
        // latch, and the test fails if that has not happened within 30 seconds.
        CoreManager.initialise(new CoreTestGame(), connector, new AssetManager());
        CountDownLatch initialized = new CountDownLatch(1);
        CoreManager.getInstance().postponedInitialization(initialized::countDown);
        assertTrue(initialized.await(30, TimeUnit.SECONDS));
        return CoreManager.getInstance();
    }

    /**
     * Sends the form as a URL-encoded POST body and returns the reply as UTF-8 text.
     * HttpURLConnection throws an IOException from getInputStream when the status is 4xx or 5xx,
     * which fails the calling test.
     */
    private String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Another player installs through the link of player 77 (the test game's player). */
    private void invite(String installer) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/referrals/add-reward").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            // The installer id also names the device, e.g. installer 88 posts device_id=device-88,
            // so each invite comes from a different device.
            out.write(("ref_id=77&ref_project=drilla-firebase&os=and&installer_id=" + installer
                    + "&device_id=device-" + installer).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the status sends the request; closing the body stream afterwards releases the
        // connection.
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    /** Boots the core from the save, starts it (the manager asks for its rewards) and gives the crystals paid. */
    private String launchAndTakeRewards(boolean firstLaunch) throws Exception {
        CoreManager core = CoreTestGame.initializeCore(new CoreTestGame());
        CoreTestGame.initializeModules();
        // One-element arrays carry values out of the lambdas run on the Gdx thread, because
        // lambdas may only capture effectively final locals. The crystals leave as text and come
        // back through NumberFactory.
        String[] before = new String[1];
        CoreTestGame.onGdxThread(() -> {
            if (firstLaunch) {
                core.getTutorialManager().completeSecondPartTutorial();
            }
            before[0] = core.getShopManager().getState().getCrystals().toString();
            core.start();
        });
        // Waits for the last reward id to change from its value after start, for up to 200 rounds
        // of 50 ms. Each round runs the Robolectric main looper's queued work and gives the Gdx
        // thread a turn; when the loop ends, the gain is measured either way and the caller's
        // assertion decides.
        int lastRewardId = core.getReferralsManager().getState().getLastRewardId();
        for (int i = 0; i < 200 && core.getReferralsManager().getState().getLastRewardId() == lastRewardId; i++) {
            ShadowLooper.idleMainLooper();
            CoreTestGame.onGdxThread(() -> { });
            Thread.sleep(50);
        }
        String[] paid = new String[1];
        // The gain is the crystals now minus the crystals before start, e.g. 120 after 100 gives
        // "20".
        CoreTestGame.onGdxThread(() -> paid[0] = core.getShopManager().getState().getCrystals()
                .subtract(NumberFactory.fromString(before[0])).toString());
        return paid[0];
    }
}
