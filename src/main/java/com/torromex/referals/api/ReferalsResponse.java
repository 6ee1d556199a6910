/*
 * Generic reply envelope that carries an error code, an error message and a typed payload.
 */
package com.torromex.referals.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The parameters_got key is skipped on input.
 */
@JsonIgnoreProperties("parameters_got")
class ReferalsResponse<T> {

    @JsonProperty("error_code")
    private int errorCode;

    @JsonProperty("error_message")
    private String errorMsg;

    /**
     * The payload's concrete type comes from T.
     */
    @JsonProperty("response")
    private T response;

    public ReferalsResponse() {
    }

    /**
     * Each getter is hidden from Jackson, so the annotated fields alone define the JSON names.
     */
    @JsonIgnore
    public int getErrorCode() {
        return errorCode;
    }

    @JsonIgnore
    public String getErrorMessage() {
        return errorMsg;
    }

    @JsonIgnore
    public T getResponse() {
        return response;
    }

}
