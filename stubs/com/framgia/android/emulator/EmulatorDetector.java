// Stand-in for the android-emulator-detector library (no registry serves it): only the members this project calls.
package com.framgia.android.emulator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** Looks at the build fields and the named packages to tell an emulator. */
public class EmulatorDetector {
    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private final Context context;
    private final List<String> packageNames = new ArrayList<>();
    private boolean checkTelephony = true;

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    /**
     * This stub stores checkTelephony but never reads it, unlike the library, which uses it to
     * turn its telephony checks on or off.
     */
    public EmulatorDetector setCheckTelephony(boolean checkTelephony) {
        this.checkTelephony = checkTelephony;
        return this;
    }

    public EmulatorDetector addPackageName(String packageName) {
        packageNames.add(packageName);
        return this;
    }

    public void detect(OnEmulatorDetectorListener listener) {
        listener.onResult(isEmulator());
    }

    private boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")) {
            return true;
        }
        PackageManager packageManager = context.getPackageManager();
        for (String name : packageNames) {
            if (packageManager.getLaunchIntentForPackage(name) != null) {
                return true;
            }
        }
        return false;
    }
}
