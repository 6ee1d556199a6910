/*
 * Holds two feed counters read from JSON: the unread count and the last entry.
 */
package com.torromex.clanplatform.model.feed;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FeedInfo {
    @JsonProperty("unread")
    private long unread;

    @JsonProperty("last_entry")
    private long lastEntry;

    public long getLastEntry() {
        return lastEntry;
    }

    public long getUnread() {
        return unread;
    }
}
