package com.torromex.apprate;

/**
 * Callback for the start of the rating flow.
 */
public interface AppRateModuleListener {
    /**
     * Invoked when rate flow started.
     */
    void onStartRate();
}
