/*
 * Turns a scheduled broadcast into a visible notification. LocalNotificationIntentBuilder packs a
 * title, a text and a notification-type id into an Intent aimed at this receiver. When that
 * broadcast arrives, onReceive uses the id three ways: as the notification id, as the key for
 * choosing a channel, and as an extra on a tap action that reopens AndroidLauncherActivity.
 */
package com.torromex.digga;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.torromex.platform.LocalNotificationData;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = AlarmReceiver.class.getSimpleName();

    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String ID = "id";


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // -404 is used when the intent carries no ID extra, and that value then serves as both the
        // notification id and the PendingIntent request code.
        int notificationId = intent.getIntExtra(ID, -404);

        Intent newIntent = new Intent(context, AndroidLauncherActivity.class);
        newIntent.putExtra(ID, notificationId);

        // Using the notification id as the request code gives each id its own PendingIntent.
        // FLAG_CANCEL_CURRENT discards an earlier one with the same code so the new extras take
        // effect, and FLAG_IMMUTABLE keeps the intent from being altered by whoever fires it.
        PendingIntent activity = PendingIntent.getActivity(context, notificationId, newIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Log.d(LOG_TAG, String.format("Sent intent with ID %s", newIntent.getIntExtra(ID, -404)));

        String channelKey = getChannelFromBundle(extras);

        Notification notification = new NotificationCompat.Builder(context, channelKey)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(extras.getString(TITLE))
                .setOnlyAlertOnce(true)
                .setVibrate(new long[] {100, 300, 100, 500, 100, 300})
                .setLights(Color.RED, 3000, 3000)
                .setDefaults(-1)
                .setContentText(extras.getString(MESSAGE))
                .setContentIntent(activity)
                .build();

        // Posting an id that is already shown replaces that notification, so repeated alarms of
        // one type appear once.
        NotificationManagerCompat.from(context).notify(notificationId, notification);
    }

    /**
     * Bundle.getInt returns 0 when ID is absent, and 0 falls to the default branch and yields
     * CLANS. For example, id 5 maps to MISCELLANEOUS and id 9 maps to CLANS.
     */
    private String getChannelFromBundle(Bundle bundle) {
        if (bundle == null) {
            return DiggaNotificationChannel.MISCELLANEOUS.key;
        } else {
            switch (bundle.getInt(ID)) {
                case (1):
                case (2):
                case (3):
                case (6):
                case (7):
                    return DiggaNotificationChannel.MAIN.key;
                case (4):
                case (5):
                case (8):
                case (-1):
                    return DiggaNotificationChannel.MISCELLANEOUS.key;
                default:
                    return DiggaNotificationChannel.CLANS.key;
            }
        }
    }

    static class LocalNotificationIntentBuilder {
        /**
         * The notification type's id is carried under ID, which later selects the channel and
         * becomes the notification id.
         */
        Intent build(LocalNotificationData notificationData, Activity activity) {
            Intent i = new Intent(activity, AlarmReceiver.class);

            i.putExtra(TITLE, notificationData.title);
            i.putExtra(MESSAGE, notificationData.text);
            i.putExtra(ID, notificationData.notificationType.id);

            return i;
        }
    }
}
