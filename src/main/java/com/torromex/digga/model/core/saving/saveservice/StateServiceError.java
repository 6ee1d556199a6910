/*
 * An error reported by the cloud save service: an int code, either one of the Error constants or
 * any other value the caller passes, together with a message; toString prints both.
 */
package com.torromex.digga.model.core.saving.saveservice;

/**
 * A failure of the cloud save service.
 */
public class StateServiceError {

    public enum Error {
        NOT_FOUND(1),
        NOT_SYNC(2);

        public final int code;

        Error(int code) {
            this.code = code;
        }
    }

    public final int code;
    private final String message;

    public StateServiceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Keeps only the constant's number, so NOT_SYNC becomes code 2.
     */
    public StateServiceError(Error error, String message) {
        this(error.code, message);
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return String.format("StateServiceError{code=%d, message='%s'}", code, message);
    }
}
