/*
 * Maps numeric donation error codes to named cases; any code without a matching constant falls
 * back to OTHER.
 */
package com.torromex.clanplatform.ui.model;

import java.util.Map;

public enum GiveResourceRequestError {
    OTHER(-1),
    NONEXISTENT_REQUEST(9),
    EXPIRED_REQUEST(12),
    DONATION_LIMIT(13);

    public final int errorCode;

    private static Map<Integer, GiveResourceRequestError> codeToError;

    /**
     * Scans the constants in order; e.g. 13 gives DONATION_LIMIT, while 5 gives OTHER.
     */
    public static GiveResourceRequestError fromErrorCode(int code) {
        for (GiveResourceRequestError error : values()) {
            if (error.errorCode == code) {
                return error;
            }
        }
        return OTHER;
    }

    private GiveResourceRequestError(int code) {
        this.errorCode = code;
    }
}
