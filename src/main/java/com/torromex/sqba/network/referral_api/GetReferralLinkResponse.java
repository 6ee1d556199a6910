/*
 * Holds the server's reply carrying the player's referral link.
 */
package com.torromex.sqba.network.referral_api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetReferralLinkResponse {
    @JsonProperty("error_code")
    public int errorCode;
    @JsonProperty("error_message")
    public String errorMessage;

    @JsonProperty("response")
    public Response response;

    /**
     * Requires response to be present. Returns null when the reply has no link key.
     */
    public String getLink() {
        return response.link;
    }

    public class Response {
        @JsonProperty("link")
        public String link;
    }
}
