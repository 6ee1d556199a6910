// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.utils;

import android.content.Context;

import com.dallero.sdk.utils.db.AdRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The SDK's records of promoted installs, shown videos and displays, kept in memory. */
public class LocalDatabase {
    private static LocalDatabase instance;

    private final InstallTable installTable = new InstallTable();
    private final VideoTable videoTable = new VideoTable();
    private final DisplayTable displayTable = new DisplayTable();

    public static synchronized LocalDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDatabase();
        }
        return instance;
    }

    public InstallTable getInstallTable() {
        return installTable;
    }

    public VideoTable getVideoTable() {
        return videoTable;
    }

    public DisplayTable getDisplayTable() {
        return displayTable;
    }

    public static class InstallTable {
        private final Map<String, AdRecord> byPackage = new HashMap<>();
        private final Map<Integer, Boolean> installed = new HashMap<>();

        public AdRecord findByPackage(String packageName) {
            return byPackage.get(packageName);
        }

        public void markInstalled(int id) {
            installed.put(id, true);
        }

        public void markRemoved(int id) {
            installed.put(id, false);
        }
    }

    public static class VideoTable {
        private final Map<Integer, int[]> status = new HashMap<>();
        private final Map<Integer, Integer> positions = new HashMap<>();

        public void updateStatus(int adId, int status, int code) {
            this.status.put(adId, new int[]{status, code});
        }

        public void savePosition(int adId, int position) {
            positions.put(adId, position);
        }

        public void markClosed(int adId) {
            status.put(adId, new int[]{1, status.containsKey(adId) ? status.get(adId)[1] : 0});
        }
    }

    public static class DisplayTable {
        private final List<String> displays = new ArrayList<>();

        public void insert(String trackingData) {
            displays.add(trackingData);
        }
    }
}
