package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * This class is mandatory object for all responses from clan server
 *
 * @param <T> Response payload object. It would be <pre>null</pre>, if error has been returned from server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponse<T> {

    /**
     * Name of action, which has been requested.
     */
    @JsonProperty("action")
    private String action;
    /**
     * Returns error code if happened. Or <pre>0</pre>, if no errors.
     */
    @JsonProperty("error_code")
    private int errorCode;
    /**
     * Error message. Would be <pre>null</pre> if no errors happened.
     */
    @JsonProperty("error_message")
    private String errorMessage;
    /**
     * Response payload object. Would be null if error happened.
     *
     * @see JsonSetter
     */
    private T response;

    /**
     * Relies on "error_code" being set before "response": the payload is dropped only if the error
     * code is already non-zero at this point.
     */
    @JsonSetter("response")
    public void setResponse(T response) {
        // If "response" comes first in the JSON, errorCode is still 0 here and the payload is kept
        // even when an error follows.
        if (errorCode != 0) {
            return;
        }
        this.response = response;
    }

    public String getAction() {
        return action;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getResponse() {
        return response;
    }
}
