package com.torromex.digga.model.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The envelope of every game server answer: the payload under "response", or an "error" object.
 *
 * @param <T> payload type
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerAnswer<T> {
    @JsonProperty("response")
    private T response;

    @JsonProperty("error")
    private ErrorData error;

    public T getResponse() {
        return response;
    }

    public ErrorData getError() {
        return error;
    }

    public boolean isSuccessful() {
        return error == null;
    }
}
