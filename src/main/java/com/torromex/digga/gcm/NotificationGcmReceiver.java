package com.torromex.digga.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM pushes and hands each to GcmNotificationListener, which shows it and then calls
 * completeWakefulIntent.
 */
public class NotificationGcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClass(context, GcmNotificationListener.class);
        context.startService(service);
    }

    /**
     * Ends the handling of a push started by onReceive. The service is started without holding a
     * wake lock, so there is none to release; returns whether an intent was given.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        return intent != null;
    }
}
