/*
 * Read-only view of the shop's state: coin and crystal balances with their change streams, daily
 * bonus progress, shop item lookups, the money box, offers, the subscription and purchaser info.
 * The only setter records the km at which the subscription alert was shown. Getters marked
 * JsonIgnore are left out when an implementation is serialized with Jackson.
 */
package com.torromex.digga.model.shop;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.seasonalOffer.Offer;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.PurchaserInfo;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.model.shop.entities.ShopItemData;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonus;

import java.util.List;
import java.util.Map;

import rx.Observable;

public interface IShopState
{
    /**
     * Each currency has three streams of BBNumber values: one for any change, one for decreases
     * only and one for increases only.
     */
    Observable<BBNumber> getCoinsValueChangedEvent();
    Observable<BBNumber> getCoinsValueDecreasedEvent();
    Observable<BBNumber> getCoinsValueIncreasedEvent();

    /**
     * The Void type carries no data, so this event only signals that the items changed, and
     * listeners must query the items again.
     */
    Observable<Void> getShopItemsUpdatedEvent();

    BBNumber getCoins();

    Observable<BBNumber> getCrystalsValueChangedEvent();
    Observable<BBNumber> getCrystalsValueDecreasedEvent();
    Observable<BBNumber> getCrystalsValueIncreasedEvent();

    BBNumber getCrystals();

    int getDailyBonusIndex();
    int getDailyBonusesTakenCount();
    BBNumber getDailyBonusCrystalsAward();

    ShopItem getLuckyBonusShopItem();

    ShopItem getShopItemByInAppId(String inAppId);
    ShopItem getShopItemById(int id);

    Iterable<ShopItem> getShopItems();

    MoneyBox getMoneyBox();
    BBNumber getLastSpentCrystals();
    BBNumber getTotalSpentCrystals();

    long getSubscriptionAlertShownAtKm();
    void setSubscriptionAlertShownAtKm(long alertShownAtKm);

    Observable<Void> getSubscriptionChangedEvent();

    /**
     * Together with getRecentCrystalSpendings this exposes spending history that is kept out of
     * JSON, so it is not restored from a save.
     */
    @JsonIgnore
    Long getLastCrystalSpending();

    @JsonIgnore
    Map<Long, BBNumber> getRecentCrystalSpendings();

    @JsonIgnore
    Offer getActualOffer();
    
    @JsonIgnore
    int getLastTickOffer();

    @JsonIgnore
    boolean isOfferPresent();

    boolean isDailyBonusAvailable();

    @JsonIgnore
    boolean isDailyBonusCollected(int cpcIndex);

    long getTimeToDailyBonusCheck();

    /**
     * Returns a list, so bonuses come in a fixed order, while getShopItems gives only an Iterable.
     */
    @JsonIgnore
    List<DailyBonus> getAvailableBonuses();

    long getOfferShowDate();

    @JsonIgnore
    List<ShopItem> getShopItemsByType(ShopItemData.Type type);

    @JsonIgnore
    ProSubscription getSubscription();

    @JsonIgnore
    boolean isSubscriptionActive();

    @JsonIgnore
    PurchaserInfo getPurchaserInfo();

    @JsonIgnore
    PurchaserInfo.Kind getPurchaserKindForOffer();

    String getUnusedCoinsPack();

    String getUnusedInAppCaption();

    long getExpensivePackSaleEndDate();
}
