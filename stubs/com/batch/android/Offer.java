// Stand-in for the Batch SDK (no registry serves it): only the members this project calls.
package com.batch.android;

import java.util.Map;

/** A redeemed offer: its features and additional parameters. */
public interface Offer {
    boolean hasFeatures();

    boolean containsFeature(String featureReference);

    Map<String, String> getOfferAdditionalParameters();
}
