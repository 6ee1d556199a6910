/*
 * Named error conditions, each carrying a fixed integer code in value.
 */
package com.torromex.common;

public enum ErrorCode {
    Unknown(-1),
    Cheater(-351),
    REQUEST_ERROR(4),
    ACTIVITY_IS_NULL(403),
    GOOGLE_SERVICES_DISABLED(404),
    SIGNIN_INTENT_NULL(405),
    SIGNIN_INTENT_FAIL(406),
    SYNCHRONIZATION_FAILED(407),
    SIGNIN_SILENTLY_SKIPPED(408);

    public final int value;

    ErrorCode(int value) {
        this.value = value;
    }
}
