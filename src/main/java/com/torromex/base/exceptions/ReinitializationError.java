/*
 * Checked Throwable that HelperProvider.addHelper throws for refused helpers.
 */
package com.torromex.base.exceptions;

public class ReinitializationError extends Throwable {
    public ReinitializationError() {
        super();
    }

    public ReinitializationError(String s) {
        super(s);
    }
}
