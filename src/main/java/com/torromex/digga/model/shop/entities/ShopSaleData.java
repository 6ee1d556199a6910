/*
 * Plain JSON record of one timed sale, linked to a shop item by its id. The start and end dates
 * stay as raw strings and are not parsed here. power defaults to zero when the JSON omits it.
 */
package com.torromex.digga.model.shop.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

public class ShopSaleData {
    @JsonProperty("sale_id")
    private int saleId;

    @JsonProperty("shop_item")
    private int shopItem; //Shop item id

    @JsonProperty("date_start")
    private String startDate;

    @JsonProperty("date_end")
    private String endDate;

    /**
     * Keeps NumberFactory.ZERO unless the JSON has a power key, so getPower does not return null
     * for entries without one.
     */
    @JsonProperty("power")
    private BBNumber power = NumberFactory.ZERO;

    public int getSaleId() {
        return saleId;
    }

    public int getShopItemId() {
        return shopItem;
    }

    public BBNumber getPower() {
        return power;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
