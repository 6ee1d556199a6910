/*
 * Kinds of entries the store settings can list for the store tab; addItem builds an element for
 * each kind it handles.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.store;

public enum StoreShopItem {

    SUBSCRIPTION, //0
    ANTIMONSTER, //1
    ANTIADS, //2
    DAILY_BONUS, //3
    REFERRALS, //4
    CRYSTAL_PACKS, //5
    RESTORE_BUTTON, //6
    MONEY_BOX, //7
    GOLDEN_MINE, //8
    DIVIDER, //9
    COINS_PACKS, //10
    SEASONAL_OFFER, //11
    POLLFISH_GIFT, //12

}
