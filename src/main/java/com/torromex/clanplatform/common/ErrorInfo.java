/*
 * Holds one error's numeric id, its message and the request URL it came from. It is built either
 * from raw values or from an ErrorCode, and prints them as a single line.
 */
package com.torromex.clanplatform.common;

import java.util.Locale;

public class ErrorInfo {
    int id;
    String message;
    String url;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public ErrorInfo(String url, int id, String message) {
        this.id = id;
        this.message = message;
        this.url = url;
    }
    public ErrorInfo(String url, ErrorCode code) {
        this.id = code.getCode();
        this.message = code.getMessage();
        this.url = url;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the %d digits the same whatever the default locale is.
        return String.format(Locale.ENGLISH, "ErrorInfo: \"id\": %d, \"Message\": %s on request %s", id, message, url);
    }
}
