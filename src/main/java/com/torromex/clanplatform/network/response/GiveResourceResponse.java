/*
 * A ResourceTransition that also carries the "resource_given" flag; getResourceTransition returns
 * this same object.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.ResourceTransition;

public class GiveResourceResponse extends ResourceTransition {
    /**
     * Stays false unless the JSON carries resource_given as true.
     */
    @JsonProperty("resource_given")
    private boolean successful = false;

    public boolean isSuccessful() {
        return successful;
    }

    public ResourceTransition getResourceTransition() {
        return this;
    }
}
