package com.torromex.sqba.common;

/**
 * Why a request of the sqba library failed; code is the number shown to the player in the
 * INTERNET_ERROR text.
 */
public enum ErrorCode {
    CONNECTION_ERROR(1),
    SERVER_ERROR(2),
    PARSE_ERROR(3),
    FILE_ERROR(4);

    public final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return name() + "(" + code + ")";
    }
}
