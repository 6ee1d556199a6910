// Stand-in for the Google Play Billing Library; no store is reached, so billing is unavailable and nothing is ever paid (no registry serves it): only the members this project calls.
package com.android.billingclient.api;

/** A response code and its message. */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
