package com.torromex.digga;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.utils.Array;
import com.torromex.digga.model.core.configuration.loader.ConfigLoader;
import com.torromex.platform.LocalNotificationData;
import com.torromex.platform.PlatformConnector;
import com.torromex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Android start and the local notifications it schedules, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherActivityTest.ShadowAndroidApplication.class)
public class AndroidLauncherActivityTest {

    /** The GL surface cannot start on a desktop JVM: initialize keeps the game and the logger, no rendering. */
    @Implements(AndroidApplication.class)
    public static class ShadowAndroidApplication extends ShadowActivity {
        @RealObject private AndroidApplication application;

        @Implementation
        public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
            ReflectionHelpers.setField(application, "listener", listener);
            application.setApplicationLogger(new AndroidApplicationLogger());
            Gdx.app = application;
        }
    }

    private static PlatformConnector connectorOf(AndroidLauncherActivity activity) throws Exception {
        Field field = DiggerGame.class.getDeclaredField("platformConnector");
        field.setAccessible(true);
        return (PlatformConnector) field.get(activity.getApplicationListener());
    }

    @Test
    public void startBuildsTheGameWithTheAndroidConnector() throws Exception {
        AndroidLauncherActivity activity = Robolectric.buildActivity(AndroidLauncherActivity.class).create().get();

        assertTrue(activity.getApplicationListener() instanceof DiggerGame);
        assertTrue(connectorOf(activity) instanceof AndroidPlatformConnector);
    }

    /** The start hands its app data to the sqba check: a service requiring more than the manifest's 1.0 has it updated. */
    @Test
    public void versionCheckAsksAnOlderAppToUpdate() throws Exception {
        StandInServer server = new StandInServer(0, "1.1");
        server.start();
        try {
            System.setProperty("sqba.url", server.getBaseUrl() + "/sqba");
            AndroidLauncherActivity activity = Robolectric.buildActivity(AndroidLauncherActivity.class).create().get();
            CompletableFuture<String> result = new CompletableFuture<>();
            ConfigLoader.updateConfiguration(() -> result.complete("ready"),
                    error -> result.complete("error " + error), () -> result.complete("outdated"));
            // the render loop does not run here: the answers posted to it are run by hand
            Array<Runnable> posted = ReflectionHelpers.getField(activity, "runnables");
            for (int i = 0; i < 200 && !result.isDone(); i++) {
                Thread.sleep(50);
                synchronized (posted) {
                    Array<Runnable> now = new Array<>(posted);
                    posted.clear();
                    now.forEach(Runnable::run);
                }
            }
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
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(activity, fired);

        List<Notification> shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Energy", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(DiggaNotificationChannel.MAIN.key, shown.get(0).getChannelId());
    }

    @Test
    public void backPressGoesToTheGame() throws Exception {
        AndroidLauncherActivity activity = Robolectric.buildActivity(AndroidLauncherActivity.class).create().get();
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[]{Graphics.class}, (proxy, method, args) -> null);
        boolean[] pressed = new boolean[1];
        ((DiggerGame) activity.getApplicationListener()).getBackPressEvent().subscribe(v -> pressed[0] = true);

        activity.onBackPressed();
        for (Runnable runnable : activity.getRunnables()) {
            runnable.run();
        }
        assertTrue(pressed[0]);
    }
}
