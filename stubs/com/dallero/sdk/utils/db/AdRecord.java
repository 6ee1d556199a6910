// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.utils.db;

/** The install record of an ad that promoted a package. */
public class AdRecord {
    private final int id;
    private final String packageName;

    public AdRecord(int id, String packageName) {
        this.id = id;
        this.packageName = packageName;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }
}
