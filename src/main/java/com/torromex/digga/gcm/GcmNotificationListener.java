/*
 * Turns incoming GCM data messages into a system notification that opens the launcher activity
 * when tapped. The title and body in the payload are used as names of string resources, and the
 * raw text is shown when no such resource exists. Titles and bodies listed as nick-aware pick a
 * resource variant depending on whether a "nick" extra is present. The nick is then formatted into
 * that resource. Every intent is completed as a wakeful intent, whether or not a notification was
 * posted.
 */
package com.torromex.digga.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torromex.digga.AndroidLauncherActivity;
import com.torromex.digga.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmNotificationListener extends IntentService {

    private static final String
            LOG_TAG     = GcmNotificationListener.class.getSimpleName(),
            NICK_KEY    = "nick";

    /**
     * Every notification uses this one id, so a new one replaces any that is still shown.
     */
    private static final int NOTIFICATION_ID = 101;
    /**
     * Only titles that exactly equal one of these entries get nick handling. Any other title is
     * resolved as a single resource name.
     */
    private static final String[] NICK_TITLES = new String[] { "P_PCPTE|P_PCPT", "P_PCMTE|P_PCMT" };
    private static final String[] NICK_BODIES = new String[] { "P_PCPBE|P_PCPB", "P_PCMBE|P_PCMB" };

    public GcmNotificationListener() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Posts a notification only for non-empty bundles of the plain message type. Other GCM
        // message types are only completed.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            sendNotification(extras);
            Log.i(LOG_TAG, "Received: " + extras.toString());
        }
        // Reached on every path, so the wakeful intent is always completed.
        NotificationGcmReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Bundle data) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent appIntent = new Intent(this, AndroidLauncherActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, appIntent, 0);

        String title = data.getString("gcm.notification.title");
        String body = data.getString("gcm.notification.body");
        String icon = data.getString("gcm.notification.icon");
        int resId = null != icon ? getResources().getIdentifier(icon, "drawable", getPackageName()) : 0;
        String titleToShow = createTitle(title, data);
        String bodyToShow = createBody(body, data);
        resId = 0 == resId ? R.drawable.ic_notification : resId;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(resId)
                .setContentTitle(titleToShow)
                .setContentText(bodyToShow);

        builder.setContentIntent(contentIntent);
        Notification nitification = builder.build();
        notificationManager.notify(NOTIFICATION_ID, nitification);
    }

    // Nick-aware keys have the form "<key without nick>|<key with nick>"
    private String createTitle(String title, Bundle data) {
        boolean nickTitle = false;
        for (String requestTitle: NICK_TITLES) {
            if (requestTitle.equals(title)) {
                nickTitle = true;
                break;
            }
        }
        if (nickTitle) {
            String nick = data.getString(NICK_KEY, null);
            String[] parts = title.split("\\|");
            // With nick "Bob", index 1 picks the second part. A null or empty nick picks the first
            // part.
            int index = null != nick && false == nick.isEmpty() ? 1 : 0;
            int id = getResources().getIdentifier(parts[index], "string", getPackageName());
            // The nick is passed as the format argument. If the part names no string resource, the
            // part name itself is shown.
            return 0 != id ? getResources().getString(id, nick) : parts[index];
        } else {
            int id = getResources().getIdentifier(title, "string", getPackageName());
            // An unknown title name is shown unchanged.
            return 0 != id ? getResources().getString(id) : title;
        }
    }

    /**
     * Works like createTitle, but for the body and the NICK_BODIES list.
     */
    private String createBody(String body, Bundle data) {
        boolean nickTitle = false;
        for (String requestBody: NICK_BODIES) {
            if (requestBody.equals(body)) {
                nickTitle = true;
                break;
            }
        }
        if (nickTitle) {
            String nick = data.getString(NICK_KEY, null);
            String[] parts = body.split("\\|");
            int index = null != nick && false == nick.isEmpty() ? 1 : 0;
            int id = getResources().getIdentifier(parts[index], "string", getPackageName());
            return 0 != id ? getResources().getString(id, nick) : parts[index];
        } else {
            int id = getResources().getIdentifier(body, "string", getPackageName());
            return 0 != id ? getResources().getString(id) : body;
        }
    }
}
