package cards.digitalstar.digitalstarcardssdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Device helpers of the SDK: the storage permission check, the device id sent with token
 * requests and the SDK version sent in the "sdk-version" header.
 */
class DSUtils {

    private static final String SDK_VERSION_CODE = "1";

    private DSUtils() {
    }

    public static boolean checkWriteExternalPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String generateDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionCode() {
        return SDK_VERSION_CODE;
    }
}
