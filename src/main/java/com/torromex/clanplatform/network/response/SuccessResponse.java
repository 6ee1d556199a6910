/*
 * Reduces several server acknowledgements to one boolean. Each setter turns the integer for its
 * own key into true when it is above zero. If a response carries more than one such key, the last
 * one Jackson sets decides the result. A "successful" boolean can also be set directly.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

public class SuccessResponse {

    @JsonProperty("successful")
    private boolean successful = false;

    @JsonSetter("sent_successful")
    public void setSentSuccessful(int successful) {
        // Example: 1 gives true, while 0 or -1 gives false.
        this.successful = successful > 0;
    }

    @JsonSetter("requested")
    public void setRequested(int requested) {
        this.successful = requested > 0;
    }

    @JsonSetter("grabbed")
    public void setGrabbed(int grabbed) {
        this.successful = grabbed > 0;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @JsonSetter("ping_sent")
    public void setPing(int pingSent) {
        this.successful = pingSent > 0;
    }

}
