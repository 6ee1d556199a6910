/*
 * Pairs each error kind with an HTTP status number and a fixed upper-case label. A table filled
 * once when the enum class loads lets callers look a kind up by that number.
 */
package com.torromex.clanplatform.common;

import java.util.HashMap;
import java.util.Map;

public enum ErrorCode {
    badRequest(400, "BAD_REQUEST"),
    forbidden(403, "FORBIDDEN"),
    notFound(404, "NOT_FOUND"),
    notAcceptable(406, "NOT_ACCEPTABLE"),
    internalServerError(500, "INTERNAL_SERVER_ERROR"),
    badGateway(502, "BAD_GATEWAY");


    /**
     * Keyed by status code; each constant has a distinct code, so no entry overwrites another.
     */
    private static Map<Integer,ErrorCode> map = new HashMap<>();
    static {
        for (ErrorCode code : ErrorCode.values()) {
            map.put(code.code, code);
        }
    }

    private int code;
    private String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Looks a kind up by its numeric status rather than by constant name; a code not listed, such
     * as 401, gives null.
     */
    public static ErrorCode valueOf(int code) {
        return map.get(code);
    }
}
