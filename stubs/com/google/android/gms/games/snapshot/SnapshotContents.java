// Stand-in for Google Play Games services (no registry serves it): only the members this project calls.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** The bytes of a saved game. */
public class SnapshotContents {
    private byte[] bytes;

    public SnapshotContents(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }
}
