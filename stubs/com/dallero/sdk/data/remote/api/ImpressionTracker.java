// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.data.remote.api;

import android.content.Context;

import com.dallero.sdk.ADView.ADUtils.VerifyTokenListener;
import com.dallero.sdk.core.Logger;
import com.dallero.sdk.utils.db.AdRecord;
import com.dallero.sdk.utils.prefs.SdkState;

/** Reports ad events to the ad server; without it the reports are only logged. */
public class ImpressionTracker {

    public static void saveToken(Context context, String token) {
        SdkState.setToken(context, token);
    }

    /** The ad server cannot be reached, so no token is accepted. */
    public static void verifyToken(Context context, String token, VerifyTokenListener listener) {
        listener.onVerified(false);
    }

    public static void reportInstall(Context context, AdRecord adRecord) {
        Logger.log("install of ad " + adRecord.getId());
    }

    public static void reportUninstall(Context context, AdRecord adRecord) {
        Logger.log("removal of ad " + adRecord.getId());
    }

    public static void reportAdClosed(Context context, int adId) {
        Logger.log("ad " + adId + " closed");
    }
}
