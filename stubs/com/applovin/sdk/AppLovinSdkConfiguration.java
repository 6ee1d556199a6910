// Stand-in for the AppLovin SDK (no registry serves it): only the members this project calls.
package com.applovin.sdk;

/** The SDK's configuration: without the service the user's geography is unknown. */
public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography {
        UNKNOWN, GDPR, OTHER
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return ConsentFlowUserGeography.UNKNOWN;
    }
}
