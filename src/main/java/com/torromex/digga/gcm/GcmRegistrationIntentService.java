package com.torromex.digga.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.torromex.NotificationSystem;
import com.torromex.digga.fcm.FcmService;

/**
 * Started by GcmInstanceIdListener when the token is refreshed: hands the stored push token to
 * the notification system again, so its listener sends it to the game's server.
 */
public class GcmRegistrationIntentService extends IntentService {

    public GcmRegistrationIntentService() {
        super(GcmRegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = FcmService.getToken_2(this);
        if (NotificationSystem.getInstance() != null && !token.isEmpty()) {
            NotificationSystem.getInstance().setToken(token);
        }
    }
}
