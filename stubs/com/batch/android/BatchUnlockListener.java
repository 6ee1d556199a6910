// Stand-in for the Batch SDK (no registry serves it): only the members this project calls.
package com.batch.android;

/** Told of each offer that Batch redeems automatically. */
public interface BatchUnlockListener {
    void onRedeemAutomaticOffer(Offer offer);
}
