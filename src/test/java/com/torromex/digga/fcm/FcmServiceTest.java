/*
 * Feeds a push message to FcmService under Robolectric and reads back the notification it posts
 * from the shadow NotificationManager. The assertions show that the title comes from the data
 * map's "title" rather than from the notification part, the text comes from the notification body,
 * and a data type of "1" ends up under the League notification id on the miscellaneous channel.
 */
package com.torromex.digga.fcm;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.torromex.digga.DiggaNotificationChannel;
import com.torromex.platform.LocalNotificationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push message becomes a notification, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    @Test
    public void leaguePushIsShownAsTheLeagueNotification() {
        // Robolectric creates the service and runs its onCreate before the message is delivered.
        FcmService service = Robolectric.setupService(FcmService.class);
        Map<String, String> data = new HashMap<>();
        data.put("type", "1");
        data.put("title", "League up");

        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("ignored", "You moved up", null)));
        // Runs the work queued on the main looper so that the notification has been posted before
        // it is looked up.
        ShadowLooper.idleMainLooper();

        // The notification is found by the League type's id; if it were posted under any other id,
        // this lookup would find nothing.
        Notification shown = shadowOf(service.getSystemService(NotificationManager.class))
                .getNotification(LocalNotificationData.NotificationType.League.id);
        assertEquals("League up", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You moved up", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(DiggaNotificationChannel.MISCELLANEOUS.key, shown.getChannelId());
    }
}
