/*
 * Holds the server's reply on whether this player's install came through a referral.
 */
package com.torromex.sqba.network.referral_api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckInstallationResponse {
    @JsonProperty("error_code")
    public int errorCode;
    @JsonProperty("error_message")
    public String errorMessage;

    @JsonProperty("response")
    public Response response;

    /**
     * Returns true for any nonzero install_by_ref value, for example 1 or 2. Requires response to
     * be present.
     */
    public boolean installedByRef() {
        return response.code != 0;
    }

    public class Response {
        @JsonProperty("install_by_ref")
        public int code;
    }
}
