/*
 * Keeps the Context supplied through init and uses it to check whether a package is installed,
 * launch it, open a URL, or send the user to its store page. Every static method goes through a
 * lazily created singleton and dereferences the stored Context, so DSLauncher.init must run before
 * any of them. DSManager drives all these calls with the companion app's package name.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

class DSLauncher {

    private static DSLauncher m_instance;
    private Context m_context;

    private DSLauncher() {
    }

    public static synchronized DSLauncher getInstance() {
        if (m_instance == null) {
            m_instance = new DSLauncher();
        }
        return m_instance;
    }

    public static void init(Context context) {
        // The last Context passed in replaces any earlier one.
        getInstance().m_context = context;
    }

    /**
     * Tries the market: scheme first. If no activity handles it, the catch retries with the web
     * store URL for the same package.
     */
    public static void installPackage(String packageName) {
        try {
            Uri uri = Uri.parse(DSConstants.MARKET_URL + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a Context
            // that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getInstance().m_context.startActivity(intent);
        } catch (ActivityNotFoundException exc) {
            Uri uri = Uri.parse(DSConstants.GOOGLE_PLAY_URL + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getInstance().m_context.startActivity(intent);
        }
    }

    public static boolean isDSCardsInstalled(String packageName) {
        boolean result = true;
        PackageManager packageManager = getInstance().m_context.getPackageManager();
        try {
            // Only the NameNotFoundException outcome matters: it means the package is absent.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    public static void openPackage(String packageName) {
        // getLaunchIntentForPackage returns null for a package with no launchable activity; in
        // that case nothing is started.
        Intent intent = getInstance().m_context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            getInstance().m_context.startActivity(intent);
        }
    }

    public static void openURL(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getInstance().m_context.startActivity(intent);
        } catch (ActivityNotFoundException exc) {

        }
    }

}
