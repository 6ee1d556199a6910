// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.util;

import android.content.Context;

import java.io.File;

/** Files the SDK downloads from the ad server, kept in the app's cache folder. */
public class CacheFiles {
    public static final String CLOSE_ICON = "close_icon.png";
    public static final String MUTE_ICON = "mute_icon.png";
    public static final String FORCE_LINK_ICON = "force_link_icon.png";

    public static File getFile(Context context, String name) {
        return new File(new File(context.getCacheDir(), "dallero"), name);
    }

    /** The cached file, or null when it was never downloaded. */
    public static File getCacheFile(Context context, String folder, String name) {
        File file = new File(new File(new File(context.getCacheDir(), "dallero"), folder), name);
        return file.exists() ? file : null;
    }
}
