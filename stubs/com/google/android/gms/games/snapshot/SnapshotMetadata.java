// Stand-in for Google Play Games services (no registry serves it): only the members this project calls.
package com.google.android.gms.games.snapshot;

/** What is known of a committed saved game. */
public class SnapshotMetadata {
    private final String uniqueName;
    private final String description;

    public SnapshotMetadata(String uniqueName, String description) {
        this.uniqueName = uniqueName;
        this.description = description;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }
}
