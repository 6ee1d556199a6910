/*
 * Checked Throwable for a failed initialization, with an optional message.
 */
package com.torromex.base.exceptions;

public class FailedInitializationError extends Throwable {
    public FailedInitializationError() {
        super();
    }

    public FailedInitializationError(String s) {
        super(s);
    }
}
