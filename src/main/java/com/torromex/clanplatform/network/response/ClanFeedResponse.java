/*
 * Holds the FeedItem entries read from the JSON "timeline" array. getTimeline returns an empty
 * immutable list when that key is absent.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.feed.FeedItem;

import java.util.Collections;
import java.util.List;

public class ClanFeedResponse {
    @JsonProperty("timeline")
    List<FeedItem> timeline = Collections.emptyList();

    public List<FeedItem> getTimeline() {
        return timeline;
    }
}
