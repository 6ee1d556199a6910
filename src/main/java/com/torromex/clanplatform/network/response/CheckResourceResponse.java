/*
 * Maps the JSON "requests" object to ResourceRequest values keyed by long id. When the key is
 * absent, getRequests returns the empty immutable map rather than null.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.ResourceRequest;

import java.util.Collections;
import java.util.Map;

public class CheckResourceResponse {
    @JsonProperty("requests")
    Map<Long, ResourceRequest> requests = Collections.emptyMap();

    public Map<Long, ResourceRequest> getRequests() {
        return requests;
    }
}
