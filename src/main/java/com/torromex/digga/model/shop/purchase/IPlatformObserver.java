/*
 * Callback contract a purchase platform uses to report a found subscription, in-app purchase
 * completion, failure or cancellation per SKU, and the subscription token it receives.
 */
package com.torromex.digga.model.shop.purchase;

import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.utils.delegates.Action;

public interface IPlatformObserver {
    void onSubscriptionFound(ProSubscription.Kind proKind);
    void inAppComplete(String orderId, String sku, String token, Action<ShopItem> callback);
    void inAppError(String sku, Throwable error);
    void inAppCanceled(String sku);
    void oldInAppComplete(String orderId, String sku, String token, Action<ShopItem> callback);
    void setSubscriptionToken(String token);
}
