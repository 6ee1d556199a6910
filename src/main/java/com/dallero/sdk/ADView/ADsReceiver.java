/*
 * Listens for package broadcasts and matches the package name against the install table. Packages
 * with no record are ignored. An install action marks the record installed and reports the
 * install; any other action marks it removed and reports an uninstall.
 */
package com.dallero.sdk.ADView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dallero.sdk.data.remote.api.ImpressionTracker;
import com.dallero.sdk.utils.db.AdRecord;
import com.dallero.sdk.utils.LocalDatabase;

public class ADsReceiver extends BroadcastReceiver {
    private static final String TAG = "ADsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            // For a package URI such as "package:name", the scheme-specific part is the bare
            // package name.
            String packageAddress = uri.getSchemeSpecificPart();
            LocalDatabase database = LocalDatabase.getInstance(context);
            AdRecord adRecord = database.getInstallTable().findByPackage(packageAddress);
            if (adRecord != null) {
                // Above API 14 the install action is PACKAGE_ADDED, otherwise PACKAGE_INSTALL. Any
                // other action, such as a removal, takes the else branch.
                if ((Build.VERSION.SDK_INT > 14) ? "android.intent.action.PACKAGE_ADDED".equals(intent.getAction()) : "android.intent.action.PACKAGE_INSTALL".equals(intent.getAction())) {
                    database.getInstallTable().markInstalled(adRecord.getId());
                    ImpressionTracker.reportInstall(context, adRecord);
                } else {
                    database.getInstallTable().markRemoved(adRecord.getId());
                    ImpressionTracker.reportUninstall(context, adRecord);
                }
            }

        }
    }
}
