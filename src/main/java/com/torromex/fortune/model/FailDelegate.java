package com.torromex.fortune.model;

/**
 * A callback for a failed or canceled request.
 */
public interface FailDelegate {
    void invoke(int errorCode, String errorMessage);
}
