/*
 * Contract for a shop item: id, kind flags, an equivalent value and a settable price.
 */
package com.torromex.common;

public interface IShopItem {

    String getSku();

    boolean isConsumable();

    boolean isSubscription();

    double getEquivalent();

    void setPrice(String price);
}
