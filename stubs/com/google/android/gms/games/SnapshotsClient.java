// Stand-in for Google Play Games services (no registry serves it): only the members this project calls.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** Saved games kept in memory, by name. */
public class SnapshotsClient {
    private static final Map<String, byte[]> SAVED = new HashMap<>();

    /**
     * This stub ignores conflictPolicy and never reports a conflict, unlike Play Games, which can
     * return conflicting versions for the caller to resolve when the policy is manual.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        synchronized (SAVED) {
            byte[] bytes = SAVED.get(fileName);
            if (bytes == null && !createIfNotFound) {
                return Tasks.forException(new IllegalStateException("No snapshot " + fileName));
            }
            return Tasks.forResult(new DataOrConflict<>(new Snapshot(fileName, new SnapshotContents(bytes))));
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        try {
            byte[] bytes = snapshot.getSnapshotContents().readFully();
            synchronized (SAVED) {
                SAVED.put(snapshot.getUniqueName(), bytes);
            }
        } catch (java.io.IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new SnapshotMetadata(snapshot.getUniqueName(), change.getDescription()));
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }
    }
}
