/*
 * Describes one part of a resource transfer, meaning the amount collected for a request. The JSON
 * names come from the annotated fields, and the values are filled in through the setters.
 */
package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

public class ResourceTransition {
    private long requestId;
    @JsonProperty("resource_collected")
    private BigDecimal resourceCollected;
    @JsonProperty("part")
    private int transitionPart;


    /**
     * Marked ignored so that Jackson does not bind JSON through these setters.
     */
    @JsonIgnore
    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    @JsonIgnore
    public void setResourceCollected(BigDecimal resourceCollected) {
        this.resourceCollected = resourceCollected;
    }

    @JsonIgnore
    public void setTransitionPart(int transitionPart) {
        this.transitionPart = transitionPart;
    }

    public long getRequestId() {
        return requestId;
    }

    public BigDecimal getResourceCollected() {
        return resourceCollected;
    }

    public int getTransitionPart() {
        return transitionPart;
    }
}
