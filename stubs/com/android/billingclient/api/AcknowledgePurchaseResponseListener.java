// Stand-in for the Google Play Billing Library; no store is reached, so billing is unavailable and nothing is ever paid (no registry serves it): only the members this project calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
