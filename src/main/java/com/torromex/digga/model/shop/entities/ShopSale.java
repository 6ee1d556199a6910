/*
 * Abstract sale with a package-private constructor, so only classes in this package can extend it.
 */
package com.torromex.digga.model.shop.entities;

import com.torromex.common.number.BBNumber;

public abstract class ShopSale {

    ShopSale() {

    }

    public abstract int getShopItemID();
    public abstract boolean isActive();
    public abstract BBNumber getPower();

}
