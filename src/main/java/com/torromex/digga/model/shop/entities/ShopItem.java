package com.torromex.digga.model.shop.entities;

import com.torromex.common.IShopItem;

/**
 * A store item as the platform sees it: its configured data and the price text the store reports
 * (the configured default until the store answers).
 */
public class ShopItem implements IShopItem {
    private final ShopItemData data;
    private String price;

    public ShopItem(ShopItemData data) {
        this.data = data;
        this.price = data.getPriceDefault();
    }

    public ShopItemData getData() {
        return data;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public String getSku() {
        return data.getInAppId();
    }

    /**
     * Subscriptions and the ads disabler are owned for good; every other item is consumed on
     * purchase.
     */
    @Override
    public boolean isConsumable() {
        ShopItemData.Type type = data.getType();
        return type != ShopItemData.Type.SUBSCRIPTION && type != ShopItemData.Type.ADS_DISABLER;
    }

    @Override
    public boolean isSubscription() {
        return data.getType() == ShopItemData.Type.SUBSCRIPTION;
    }

    @Override
    public double getEquivalent() {
        return data.getEquivalent();
    }
}
