/*
 * Holds the numeric install_by_ref value that Jackson reads from the installation-check reply.
 */
package com.torromex.referals.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class InstallSourceResponse {

    @JsonProperty("install_by_ref")
    private int sourceId;

    /**
     * JsonIgnore keeps the getter from being exposed as a separate sourceId property.
     */
    @JsonIgnore
    public int getSourceId() {
        return sourceId;
    }
}
