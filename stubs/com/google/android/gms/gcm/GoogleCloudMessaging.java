// Stand-in for Google Cloud Messaging (Play services) (no registry serves it): only the members this project calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/** Tells the type of a pushed message from its intent. */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String getMessageType(Intent intent) {
        if (intent == null) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
