package com.torromex.digga.model.network;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An error reported by the game server, or made up on this side for a failed request (id -1).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorData {
    @JsonProperty("id")
    public final int id;

    @JsonProperty("message")
    public final String message;

    @JsonCreator
    public ErrorData(@JsonProperty("id") int id, @JsonProperty("message") String message) {
        this.id = id;
        this.message = message;
    }

    @Override
    public String toString() {
        return String.format("ErrorData{id=%d, message='%s'}", id, message);
    }
}
