// Stand-in for the VK Android SDK; no VK service is reached: nobody is logged in and calls fail as unauthorised (no registry serves it): only the members this project calls.
package com.vk.api.sdk.exceptions;

/** An error answered by the VK API: its code and message. */
public class VKApiExecutionException extends Exception {
    private final int code;

    public VKApiExecutionException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
