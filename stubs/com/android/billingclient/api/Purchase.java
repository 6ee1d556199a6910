// Stand-in for the Google Play Billing Library; no store is reached, so billing is unavailable and nothing is ever paid (no registry serves it): only the members this project calls.
package com.android.billingclient.api;

import java.util.List;

/** An owned purchase. */
public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final String purchaseToken;
    private final List<String> products;
    private final int purchaseState;
    private final boolean acknowledged;

    Purchase(String originalJson, String signature, String purchaseToken, List<String> products,
             int purchaseState, boolean acknowledged) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
        this.products = products;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
