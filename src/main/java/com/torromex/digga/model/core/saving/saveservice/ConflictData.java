/*
 * Immutable pair of save content and timestamp, the type StateHandler's onConflict takes and
 * returns.
 */
package com.torromex.digga.model.core.saving.saveservice;

public class ConflictData {
    public final String content;
    public final long timestamp;

    public ConflictData(String content, long timestamp) {
        this.content = content;
        this.timestamp = timestamp;
    }
}
