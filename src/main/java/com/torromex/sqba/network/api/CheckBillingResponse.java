/*
 * Holds the server's JSON reply to a billing check, which Jackson fills in while skipping unknown
 * keys at both levels.
 */
package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckBillingResponse {
    @JsonProperty("action")
    public String action;
    @JsonProperty("error_code")
    public int errorCode;
    @JsonProperty("error_message")
    public String errorMessage;

    @JsonProperty("response")
    public Response response;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        @JsonProperty("verify")
        public boolean verify;

        @JsonProperty("out_key")
        public String outKey;


    }
}
