/*
 * Handles Firebase Cloud Messaging for the app: it keeps the current push token and turns each
 * incoming message into a system notification. onNewToken saves the token in private preferences
 * and passes it to NotificationSystem, and getToken_2 reads it back without needing the service
 * instance. onMessageReceived merges the data payload with the notification payload, maps the
 * numeric "type" field to a notification id, intent extra and channel, and resolves title and body
 * through localizeKey. The finished notification is posted on the main thread.
 */
package com.torromex.digga.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.badlogic.gdx.math.MathUtils;
import com.torromex.NotificationSystem;
import com.torromex.digga.AndroidLauncherActivity;
import com.torromex.digga.DiggaNotificationChannel;
import com.torromex.digga.R;
import com.torromex.platform.LocalNotificationData.NotificationType;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmService extends FirebaseMessagingService {
    private static final String TAG = FcmService.class.getSimpleName();
    private static final String DEFAULT_ICON = "ic_notification";

    private static final String SHARED_PREFS = "_";
    private static final String TOKEN_KEY = "fcm_pt";
    private static final String NICK_KEY = "nick";

    private static final int TYPE_LEAGUE_UP = 1;
    private static final int TYPE_LEAGUE_DOWN = 2;
    private static final int TYPE_CLAN_PING = 3;
    private static final int TYPE_CLAN_MENTION = 4;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token is stored under TOKEN_KEY in the SHARED_PREFS file, which getToken_2 reads;
        // apply() writes asynchronously.
        getSharedPreferences(SHARED_PREFS, MODE_PRIVATE)
                .edit()
                .putString(TOKEN_KEY, s)
                .apply();
        Log.d(TAG, "Registered FCM token: " + s);
        NotificationSystem.getInstance().setToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage == null) return;

        // Data-payload values take precedence; the notification payload below only fills title,
        // body or icon when the data map lacks them.
        Map<String, String> data = remoteMessage.getData();

        String body = data.get("body");
        String title = data.get("title");
        String icon = data.get("icon");

        if (remoteMessage.getNotification() != null) {
            if (body == null) {
                body = remoteMessage.getNotification().getBody();
            }
            if (title == null) {
                title = remoteMessage.getNotification().getTitle();
            }
            if (icon == null) {
                icon = remoteMessage.getNotification().getIcon();
            }
        }

        // With no "type" key the id stays -1, falls to the default case, and the notification is
        // posted with id -1 on the MISCELLANEOUS channel.
        int id = -1;
        if (data.containsKey("type")) {
            id = Integer.valueOf(data.get("type"));
        }

        final Intent notificationIntent = new Intent(this, AndroidLauncherActivity.class);
        // This first extra is the raw type; the switch below overwrites it for the four known
        // types.
        notificationIntent.putExtra("id", id);

        String channelKey = DiggaNotificationChannel.MISCELLANEOUS.key;

        switch (id) {
            case TYPE_LEAGUE_UP:
            case TYPE_LEAGUE_DOWN:
                // League up and down share one fixed notification id, so a newer league
                // notification replaces the one already shown.
                id = NotificationType.League.id;
                notificationIntent.putExtra("id", NotificationType.League.id);
                break;
            case TYPE_CLAN_PING:
            case TYPE_CLAN_MENTION:
                if (id == TYPE_CLAN_PING) {
                    notificationIntent.putExtra("id", NotificationType.ClansPing.id);
                } else {
                    notificationIntent.putExtra("id", NotificationType.ClansMention.id);
                }

                // Clan notifications get a random id from 50 to 200 inclusive, so several can be
                // visible together; for example, pings drawn as 73 and 140 both stay, while two
                // drawing the same id replace each other.
                id = MathUtils.random(50, 200);
                channelKey = DiggaNotificationChannel.CLANS.key;
                break;
            default:
                break;
        }

        // Request code 0 and FLAG_UPDATE_CURRENT give every message the same PendingIntent, whose
        // extras are refreshed with this message's "id".
        final PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelKey)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(true)
                .setContentTitle(localizeKey(title, data))
                .setContentText(localizeKey(body, data))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentIntent(notificationPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVibrate(new long[]{
                        100, 300, 100, 500, 100, 300
                })
                .setLights(Color.RED, 3000, 3000)
                .setSound(notificationSound)
                .setAutoCancel(true);

        notificationBuilder.setSmallIcon(R.drawable.ic_notification);

        // A separate final copy is needed because id is reassigned above and the lambda can only
        // capture effectively final locals.
        final int notificationId = id;

        // notify is posted to the main looper instead of being called directly on the thread that
        // delivered the message.
        new Handler(Looper.getMainLooper()).post(() -> NotificationManagerCompat.from(this).notify(notificationId, notificationBuilder.build()));
    }

    /**
     * Returns "" until onNewToken has stored a token.
     */
    public static String getToken_2(Context mContext) {
        return mContext.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE)
                .getString(TOKEN_KEY, "");
    }

    /**
     * Treats key as a string-resource name: null or empty gives "", an unknown name (getIdentifier
     * returns 0) is shown as literal text, and a found resource has every "%nick%" replaced by the
     * "nick" data value. For example, a resource text "%nick% pinged you" with nick "Digger7"
     * becomes "Digger7 pinged you".
     */
    private String localizeKey(String key, Map<String, String> data) {
        if (key == null || key.isEmpty()) return "";

        int id = getResources().getIdentifier(key, "string", getPackageName());
        if (id == 0) {
            return key;
        }
        String localizedString = getResources().getString(id);
        // Substitution only applies to resolved resources, because a literal key has already been
        // returned above.
        if (data.containsKey(NICK_KEY)) {
            String nickParam = data.get(NICK_KEY);
            localizedString = localizedString.replace("%nick%", nickParam != null ? nickParam : "");
        }

        return localizedString;
    }

}
