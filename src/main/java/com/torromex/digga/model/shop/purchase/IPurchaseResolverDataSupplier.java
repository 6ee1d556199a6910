/*
 * Queries a purchase resolver uses for the stored subscription token, the current subscription,
 * upgrade checks and shop item lookup by SKU.
 */
package com.torromex.digga.model.shop.purchase;

import com.torromex.common.IShopItem;
import com.torromex.digga.model.shop.entities.ShopItem;

public interface IPurchaseResolverDataSupplier {

    String getSubscriptionToken();

    IShopItem getExistingSubscription();

    boolean isSubscriptionUpgrade(IShopItem from, IShopItem to);

    Iterable<ShopItem> getShopItems();

    ShopItem getShopItemBySku(String sku);

}
