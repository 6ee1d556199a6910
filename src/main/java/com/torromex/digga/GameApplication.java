/*
 * Sets up process-wide services when the application starts, in a fixed order: the notification
 * system, the VK social manager, then the notification channels. The analytics tracker is not made
 * at start; it is built on first request and then reused.
 */
package com.torromex.digga;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.torromex.NotificationSystem;
import com.torromex.vksociallibrary.model.VkSocialManager;

/**
 * The application: starts the push notification system, makes the notification channels that
 * AlarmReceiver and the push services post to, and keeps the analytics tracker of referral links.
 */
public class GameApplication extends Application {

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationSystem.initialize();
        VkSocialManager.init(this);
        createNotificationChannels();
    }

    /**
     * Synchronized so that callers racing on the first request share one tracker; only the first
     * call builds it from the ga_tracking_id string resource.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }

    private void createNotificationChannels() {
        // NotificationChannel exists only from Android 8.0 (O), so older systems skip channel
        // creation entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        for (DiggaNotificationChannel channel : DiggaNotificationChannel.values()) {
            // Each channel's key is used as both its id and its visible name, at default
            // importance.
            manager.createNotificationChannel(
                    new NotificationChannel(channel.key, channel.key, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
