/*
 * On an instance-ID token refresh, starts GcmRegistrationIntentService, then lets the base
 * listener do its own handling.
 */
package com.torromex.digga.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIdListener extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GcmRegistrationIntentService.class);
        startService(intent);

        super.onTokenRefresh();
    }
}
