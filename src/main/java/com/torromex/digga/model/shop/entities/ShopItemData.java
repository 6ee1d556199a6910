/*
 * Holds one shop entry that Jackson reads from JSON, with each field bound to a snake_case key.
 * The crystal amount sits in a ProtectedBigInteger, which only the private crystals setter writes.
 * The getters read it back as a BBNumber through its string form, both for the plain amount and
 * for the sale amount. getType checks the caption first, then the numeric id, then the crystal
 * count, so a caption marker wins over an id match.
 */
package com.torromex.digga.model.shop.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.torromex.common.ProtectedBigInteger;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

import java.util.Map;

public class ShopItemData {
    @JsonProperty("name")
    String caption;

    @JsonProperty("index")
    private int index;

    /**
     * This field has no property annotation, so Jackson fills it only through setCrystals; an
     * entry without a crystals key keeps this fresh instance.
     */
    private ProtectedBigInteger crystals = new ProtectedBigInteger();
    @JsonProperty("price_default")
    private String priceDefault;
    @JsonProperty("disable_ads")
    private boolean disableAds;
    @JsonProperty("id")
    private int identifier;
    @JsonProperty("fake_price_mult")
    private float fakePriceMult;

    @JsonProperty("equivalent")
    private float equivalent;

    @JsonProperty("iap")
    private String inAppId;

    @JsonProperty("subscription_kind")
    private String subscriptionKind;

    @JsonProperty("data")
    private Map<String, Object> extraData;
    @JsonProperty("hidden")
    private boolean hidden;
    @JsonProperty("profit")
    private float profit;
    @JsonProperty("sale_power")
    private float salePower;
    @JsonProperty("gm_enter")
    private boolean gmEnter;

    public int getIdentifier() {
        return identifier;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Parses the stored value's text again on each call rather than keeping a BBNumber field.
     */
    public BBNumber getCrystals() {
        return NumberFactory.fromString(crystals.toString());
    }

    String getPriceDefault() {
        return priceDefault;
    }

    public float getEquivalent() {
        return equivalent;
    }

    public String getInAppId() {
        return inAppId;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isAdsDisabled() {
        return disableAds;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getSubscriptionKind() {
        return subscriptionKind;
    }

    public boolean isGmEnter() {
        return gmEnter;
    }

    //IAP SUPPORT
    public void setInAppId(String inAppId) {
        this.inAppId = inAppId;
    }

    public float getProfit() {
        return profit;
    }

    public Map<String, Object> getExtraData() {
        return extraData;
    }

    /**
     * Works out crystals × salePower + crystals, which is crystals × (1 + salePower); for 100
     * crystals and sale_power 0.5 this gives 150, and a salePower of 0 gives back the plain
     * amount.
     */
    public BBNumber getSaleCrystals() {
        return NumberFactory.fromString(crystals.toString()).multiply(salePower).add(NumberFactory.fromString(crystals.toString()));
    }

    public float getFakePriceMult() {
        return fakePriceMult;
    }

    /**
     * Private JSON setter for the crystals key; the parsed BBNumber is handed to the protected
     * holder's setValue.
     */
    @JsonSetter("crystals")
    private void setCrystals(BBNumber crystals){
        this.crystals.setValue(crystals);
    }

    @JsonIgnore
    public Type getType() {
        // getCaption() must not be null here, because contains is called on it before any other
        // test.
        if (getCaption().contains("QUEST_SHOP_ITEM"))
            return Type.QUEST_ITEM;
        if (getCaption().contains("OFFER_SHOP_ITEM"))
            return Type.OFFER_ITEM;
        // Ids not listed fall through to the crystal test below.
        switch (identifier) {
            case 50:
                return Type.ADS_DISABLER;
            case 102:
            case 103:
            case 104:
                return Type.SUBSCRIPTION;
            case 201:
            case 202:
            case 203:
                return Type.MONEYBOX;
            case 70:
                return Type.PET_CHEST;
            case 121:
            case 122:
            case 123:
                return Type.LUCKY_BONUS;
        }

        // compareTo < 1 means zero or less, so an item with 0 crystals is COINS and one with 5 is
        // CRYSTALS.
        if (getCrystals().compareTo(NumberFactory.ZERO) < 1) {
            return Type.COINS;
        } else {
            return Type.CRYSTALS;
        }
    }

    public enum Type {
        CRYSTALS, COINS, ADS_DISABLER, SUBSCRIPTION,
        MONEYBOX, LUCKY_BONUS, PET_CHEST, QUEST_ITEM, OFFER_ITEM
    }
}
