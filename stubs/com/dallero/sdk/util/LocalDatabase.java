// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.util;

import android.content.Context;

import com.dallero.sdk.util.db.AdRecordStore;

import java.util.ArrayList;
import java.util.List;

/** The SDK's ad records and ad events, kept in memory. */
public class LocalDatabase {
    private static LocalDatabase instance;

    private final AdRecordStore adRecordStore = new AdRecordStore();
    private final EventStore eventStore = new EventStore();

    public static synchronized LocalDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDatabase();
        }
        return instance;
    }

    public AdRecordStore getAdRecordStore() {
        return adRecordStore;
    }

    public EventStore getEventStore() {
        return eventStore;
    }

    public static class EventStore {
        private final List<long[]> events = new ArrayList<>();

        public void insertEvent(long adStartTime, int kind, int event) {
            insertEventWithValue(adStartTime, kind, event, 0);
        }

        public void insertEventWithValue(long adStartTime, int kind, int event, int value) {
            events.add(new long[]{adStartTime, kind, event, value});
        }
    }
}
