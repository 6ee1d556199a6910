package com.torromex.digga.model.shop.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

/**
 * A coin pack from configuration ("coins_shop_items"). With shop_item_id 0 it is paid with
 * crystals (price); otherwise it is paid through the store item with that id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoinsShopItem {
    @JsonProperty("id")
    private int id;

    @JsonProperty("index")
    private int index;

    @JsonProperty("coins")
    private BBNumber coins = NumberFactory.ZERO;

    @JsonProperty("price")
    private BBNumber price = NumberFactory.ZERO;

    @JsonProperty("shop_item_id")
    private int shopItemId;

    @JsonProperty("gm_enter")
    private boolean gmEnter;

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public BBNumber getCoins() {
        return coins;
    }

    public BBNumber getPrice() {
        return price;
    }

    public int getShopItemId() {
        return shopItemId;
    }

    public boolean isGmEnter() {
        return gmEnter;
    }
}
