// Stand-in for Google Play Games services (no registry serves it): only the members this project calls.
package com.google.android.gms.games.snapshot;

/** An open saved game. */
public class Snapshot {
    private final String uniqueName;
    private final SnapshotContents contents;

    public Snapshot(String uniqueName, SnapshotContents contents) {
        this.uniqueName = uniqueName;
        this.contents = contents;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata(uniqueName, null);
    }
}
