// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.util.db;

import java.util.HashMap;
import java.util.Map;

/** The ad records by ad id, kept in memory. */
public class AdRecordStore {
    private final Map<Integer, AdRecord> records = new HashMap<>();

    public AdRecord findRecord(int adId) {
        return records.get(adId);
    }

    public void insert(AdRecord record) {
        records.put(record.getAdId(), record);
    }

    public void update(AdRecord record, AdRecord oldRecord) {
        records.put(oldRecord.getAdId(), record);
    }
}
