/*
 * Base for platform-specific purchase handlers. It keeps the data supplier and observer given at
 * construction and exposes them to subclasses. Subclasses implement purchase requests,
 * subscription checks and restoring in-app purchases.
 */
package com.torromex.digga.model.shop.purchase;

import com.torromex.common.IShopItem;

public abstract class PurchasePlatformResolver {
    private static final String LOG_TAG = "PurchasePlatformResolver";

    private IPurchaseResolverDataSupplier supplier;
    private IPlatformObserver observer;

    protected IPurchaseResolverDataSupplier getSupplier() {
        return supplier;
    }

    protected IPlatformObserver getObserver() {
        return observer;
    }

    /**
     * Both references are stored as given, with no null check, and subclasses reach them only
     * through the protected getters.
     */
    protected PurchasePlatformResolver(IPurchaseResolverDataSupplier supplier, IPlatformObserver observer) {
        this.supplier = supplier;
        this.observer = observer;
    }

    public abstract void requestPurchase(IShopItem item);

    public abstract void checkForSubscription(String token);

    public abstract void restoreIAP(Runnable onSuccess, Runnable onError, Runnable onCanceled);

}
