// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.View.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.dallero.sdk.data.model.AdData;

/** Opens what a clicked ad points at. */
public class AdActionHandler {

    public static void handle(Activity activity, AdData adData) {
        if (activity == null || adData.getWebUrl() == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adData.getWebUrl())));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
