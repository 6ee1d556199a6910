// Stand-in for the Amplitude analytics SDK (no registry serves it): only the members this project calls.
package com.amplitude.api;

/** Entry point: one client for the app. No analytics service is reached here. */
public class Amplitude {
    private static final AmplitudeClient INSTANCE = new AmplitudeClient();

    public static AmplitudeClient getInstance() {
        return INSTANCE;
    }
}
