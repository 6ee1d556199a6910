/*
 * Holds the link string that Jackson reads from the get-link reply.
 */
package com.torromex.referals.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LinkResponse {

    @JsonProperty("link")
    private String link;

    /**
     * Jackson needs this no-argument constructor before it fills the field.
     */
    public LinkResponse() { }

    @JsonIgnore
    public String getLink() {
        return link;
    }


}
