/*
 * Sale offer on one shop item: the item id comes from the caption suffix, and power compares the
 * server bonus amount with the item's crystal price.
 */
package com.torromex.digitalStar.entities.offers;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.shop.entities.ShopItem;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class ShopSaleOffer extends Offer {

    /**
     * The caption must be DS_OFFER_SHOP_SALE_ITEM_ followed by an integer, or parseInt throws.
     */
    private int shopItemId = Integer.parseInt(getCaption().replace("DS_OFFER_SHOP_SALE_ITEM_", ""));
    private BigDecimal power;

    ShopSaleOffer(final String id, final String caption, final OfferServerData serverData, final OfferLocalData localData) {
        super(id, caption, serverData, localData);

        final ShopItem shopItem = CoreManager.getInstance().getShopManager().getState().getShopItemById(shopItemId);
        // Computed as (bonus − crystals) / crystals in whole numbers; e.g. bonus 300 and price 100
        // give 2. Needs at least one bonus amount and an item found for the id.
        power = new BigDecimal(new BigInteger(getBonusAmountData().get(0)).subtract(shopItem.getData().getCrystals().toBigInteger()).divide(shopItem.getData().getCrystals().toBigInteger()));
    }

    public BigDecimal getPower() {
        return power;
    }

    public int getShopItemId() {
        return shopItemId;
    }

}
