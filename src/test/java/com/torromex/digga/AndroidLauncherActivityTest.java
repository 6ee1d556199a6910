package com.torromex.digga;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Offer;
import com.torromex.digga.controller.actors.alerts.AlertReferalsController;
import com.torromex.digga.controller.actors.mine.DiggerController;
import com.torromex.digga.controller.actors.mine.MineController;
import com.torromex.digga.controller.screens.MainScreen;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.loader.ConfigLoader;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.platform.LocalNotificationData;
import com.torromex.platform.PlatformConnector;
import com.torromex.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.microedition.khronos.opengles.GL10;

import static com.torromex.digga.DiggerGameBootTest.click;
import static com.torromex.digga.DiggerGameBootTest.compilingGL;
import static com.torromex.digga.DiggerGameBootTest.find;
import static com.torromex.digga.DiggerGameBootTest.localFilesIn;
import static com.torromex.digga.DiggerGameBootTest.onGdxThread;
import static com.torromex.digga.DiggerGameBootTest.stageOf;
import static com.torromex.digga.DiggerGameBootTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Android start and the local notifications it schedules, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherActivityTest.ShadowAndroidGraphics.class)
public class AndroidLauncherActivityTest {

    /** Robolectric has no EGL: the GL check passes, and the test draws the frames with a GL stand-in. */
    @Implements(AndroidGraphics.class)
    public static class ShadowAndroidGraphics {
        /**
         * Replaces AndroidGraphics.checkGL20 so the activity builds its graphics without a GL
         * context; actual drawing goes to the proxies set in boot().
         */
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    private StandInServer server;
    private FileHandle folder;
    /**
     * Written by the test thread and read by the frame thread's loop, hence volatile; clearing it
     * ends the loop after the current frame.
     */
    private volatile boolean drawing;
    private Thread frames;

    /**
     * Stops the frames first and waits up to 10 s for that thread, so no frame is running while
     * the server stops and the folder is deleted. Fields left null by tests that do not boot are
     * skipped.
     */
    @After
    public void stop() throws InterruptedException {
        drawing = false;
        if (frames != null) {
            frames.join(10000);
        }
        if (server != null) {
            server.stop();
        }
        if (folder != null) {
            folder.deleteDirectory();
        }
    }

    /**
     * Reads DiggerGame's private platformConnector field from the activity's application listener
     * by reflection.
     */
    private static PlatformConnector connectorOf(AndroidLauncherActivity activity) throws Exception {
        Field field = DiggerGame.class.getDeclaredField("platformConnector");
        field.setAccessible(true);
        return (PlatformConnector) field.get(activity.getApplicationListener());
    }

    @Test
    public void startBuildsTheGameWithTheAndroidConnector() throws Exception {
        // create() alone runs onCreate, which is enough to build the listener; boot() uses setup()
        // for the full start.
        AndroidLauncherActivity activity = Robolectric.buildActivity(AndroidLauncherActivity.class).create().get();

        assertTrue(activity.getApplicationListener() instanceof DiggerGame);
        assertTrue(connectorOf(activity) instanceof AndroidPlatformConnector);
    }

    /** The start hands its app data to the sqba check: a service requiring more than the manifest's 1.0 has it updated. */
    @Test
    public void versionCheckAsksAnOlderAppToUpdate() throws Exception {
        // A server of its own rather than the field, so it is stopped in this test's finally block
        // instead of in stop().
        StandInServer server = new StandInServer(0, "1.1");
        server.start();
        try {
            // The check reads its address from the sqba.url system property; clearing the property
            // afterwards keeps it out of later tests.
            System.setProperty("sqba.url", server.getBaseUrl() + "/sqba");
            AndroidLauncherActivity activity = Robolectric.buildActivity(AndroidLauncherActivity.class).create().get();
            CompletableFuture<String> result = new CompletableFuture<>();
            // Each outcome completes the future with its own word. A CompletableFuture keeps only
            // the first completion, so a later callback cannot overwrite the answer.
            ConfigLoader.updateConfiguration(() -> result.complete("ready"),
                    error -> result.complete("error " + error), () -> result.complete("outdated"));
            // the render loop does not run here: the answers posted to it are run by hand
            Array<Runnable> posted = ReflectionHelpers.getField(activity, "runnables");
            // Up to 200 rounds of 50 ms, about 10 s, stopping as soon as an answer has come.
            for (int i = 0; i < 200 && !result.isDone(); i++) {
                Thread.sleep(50);
                // The copy and clear happen under the array's lock, so a runnable posted during
                // this round waits for the next one rather than being lost or run twice.
                synchronized (posted) {
                    Array<Runnable> now = new Array<>(posted);
                    posted.clear();
                    now.forEach(Runnable::run);
                }
            }
            // getNow gives "no answer" if no callback has fired, which shows up in the failure
            // message.
            assertEquals("outdated", result.getNow("no answer"));
        } finally {
            server.stop();
            System.clearProperty("sqba.url");
        }
    }

    @Test
    public void scheduledNotificationIsShownWhenItsAlarmFires() throws Exception {
        AndroidLauncherActivity activity = Robolectric.buildActivity(AndroidLauncherActivity.class).create().get();

        connectorOf(activity).addLocalNotification(new LocalNotificationData(
                LocalNotificationData.NotificationType.Energy, "Energy", "The digger is charged", 60));
        // Rather than waiting for the alarm time, the test takes the intent saved in the alarm's
        // PendingIntent and hands it straight to the receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(activity, fired);

        List<Notification> shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is shown, and it is on the MAIN channel's key.
        assertEquals(1, shown.size());
        assertEquals("Energy", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(DiggaNotificationChannel.MAIN.key, shown.get(0).getChannelId());
    }

    @Test
    public void backPressGoesToTheGame() throws Exception {
        AndroidLauncherActivity activity = Robolectric.buildActivity(AndroidLauncherActivity.class).create().get();
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[]{Graphics.class}, (proxy, method, args) -> null);
        // A one-element array lets the subscriber lambda record the event.
        boolean[] pressed = new boolean[1];
        ((DiggerGame) activity.getApplicationListener()).getBackPressEvent().subscribe(v -> pressed[0] = true);

        // No render loop runs here, so the activity's pending runnables are run by hand to deliver
        // the back press to the game.
        activity.onBackPressed();
        for (Runnable runnable : activity.getRunnables()) {
            runnable.run();
        }
        assertTrue(pressed[0]);
    }

    /**
     * A first start boots to the main screen with the mine and the digger and goes on drawing frames; the
     * player's referral link is made and shown in the referral alert, and a no-ads offer that Batch redeems
     * turns the ads off. (One start: the game's singletons live once per process.)
     */
    @Test
    public void startOpensTheMineKeepsRunningAndJoinsReferralsAndBatch() throws Exception {
        // boot() leaves the frame thread drawing, so the onGdxThread calls below run inside its
        // frames.
        AndroidGraphics graphics = boot();

        Stage stage = onGdxThread(() -> stageOf(((DiggerGame) Gdx.app.getApplicationListener()).getScreen()));
        assertNotNull(onGdxThread(() -> find(stage.getRoot(), MineController.class)));
        assertNotNull(onGdxThread(() -> find(stage.getRoot(), DiggerController.class)));
        // Sixty more frames show the loop kept going past the start; a live thread shows no
        // exception ended it.
        long frame = graphics.getFrameId();
        waitFor(() -> graphics.getFrameId() > frame + 60);
        assertTrue(frames.isAlive());

        waitFor(() -> CoreManager.getInstance().getReferralsManager().getReferralLink() != null);
        String link = onGdxThread(() -> CoreManager.getInstance().getReferralsManager().getReferralLink());
        // The link must contain the URL-encoded query with the player id: for id abc that is
        // invited_by%3Dabc, since URLEncoder turns = into %3D.
        assertTrue(link.contains(URLEncoder.encode("invited_by=" + onGdxThread(() ->
                CoreManager.getInstance().getGeneralManager().getState().getPlayerId()), "UTF-8")));
        onGdxThread(() -> {
            CoreManager.getInstance().getTutorialManager().completeSecondPartTutorial();
            CoreManager.getInstance().getAlertManager().showReferalsAlert();
            return null;
        });
        // find on a missing alert returns null, and find(null, …) returns null too. So this polls
        // until the alert is open and holds a label whose text equals the link.
        waitFor(() -> find(find(stage.getRoot(), AlertReferalsController.class), Label.class, link) != null);

        // Batch redeems an offer with the no-ads feature through the listener the start registered.
        BatchUnlockListener listener = ReflectionHelpers.getStaticField(Batch.Unlock.class, "unlockListener");
        // An offer whose only feature is NO_ADS, with a reward message in its additional
        // parameters.
        Offer noAds = new Offer() {
            public boolean hasFeatures() {
                return true;
            }

            public boolean containsFeature(String feature) {
                return feature.equals("NO_ADS");
            }

            public Map<String, String> getOfferAdditionalParameters() {
                return Collections.singletonMap("reward_message", "No ads");
            }
        };
        // Called on the render thread, like the other calls into the game's managers.
        onGdxThread(() -> {
            listener.onRedeemAutomaticOffer(noAds);
            return null;
        });
        assertTrue(onGdxThread(() -> CoreManager.getInstance().getAdvertisementManager().isAdsDisabled()));
    }

    /**
     * Starts the activity against the stand-in server and draws its frames on a thread of the test, as the GL
     * thread does, until the main screen opens (the player goes on without a cloud save).
     */
    private AndroidGraphics boot() throws Exception {
        // Held in the field so stop() stops it after the test.
        server = new StandInServer(0);
        server.start();
        System.setProperty("sqba.url", server.getBaseUrl() + "/sqba");
        // A device has an id; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-test");
        // Robolectric's media player plays nothing until told what a file holds: every one is a silent second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // setup() runs the full lifecycle through resume, unlike create() in the other tests.
        AndroidLauncherActivity activity = Robolectric.buildActivity(AndroidLauncherActivity.class).setup().get();
        folder = FileHandle.tempDirectory("digga-android");
        Gdx.files = localFilesIn(folder, Gdx.files, server.getBaseUrl());

        AndroidGraphics graphics = (AndroidGraphics) activity.getGraphics();
        // compilingGL reports every shader and program status as success, so the game's shaders
        // load.
        graphics.setGL20(compilingGL());
        // Only passed through to the renderer callbacks; every call on it returns null.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, (proxy, method, args) -> null);
        drawing = true;
        frames = new Thread(() -> {
            // Sized once to a 360x639 window, then one frame every 16 ms until stop() clears
            // drawing; an interrupt ends the thread.
            graphics.onSurfaceChanged(gl, 360, 639);
            while (drawing) {
                graphics.onDrawFrame(gl);
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    return;
                }
                // The frame times come from Robolectric's clock.
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            }
        }, "GLThread test");
        frames.start();

        // The player cancels the Google sign-in and goes on without a cloud save.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Answering the started activity with RESULT_CANCELED stands for the player cancelling
        // sign-in.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        String goOn = onGdxThread(() -> LocalizationManager.get("ICLOUD_SYNC_ALERT_CANCEL"));
        // click returns false until the label is on the current screen's stage, so this retries
        // until it can press it.
        waitFor(() -> click(stageOf(((DiggerGame) Gdx.app.getApplicationListener()).getScreen()), goOn));
        // boot() returns only once the main screen is the game's screen.
        waitFor(() -> ((DiggerGame) Gdx.app.getApplicationListener()).getScreen() instanceof MainScreen);
        return graphics;
    }
}
