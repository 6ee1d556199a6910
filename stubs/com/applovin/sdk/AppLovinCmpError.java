// Stand-in for the AppLovin SDK (no registry serves it): only the members this project calls.
package com.applovin.sdk;

/** The error of a consent flow. */
public class AppLovinCmpError {
    private final String cmpMessage;

    public AppLovinCmpError(String cmpMessage) {
        this.cmpMessage = cmpMessage;
    }

    public String getCmpMessage() {
        return cmpMessage;
    }
}
