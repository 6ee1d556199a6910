package com.torromex.digga.model.shop.entities;

import com.torromex.digitalStar.entities.events.DigitalStarShopSaleEvent;

import java.math.BigDecimal;

public final class DigitalStarShopSale extends ShopSale {
	private final BigDecimal power;
	private final int shopItemID;
	/**
	 * Copies shop item and power from the event once; the sale never expires because isActive is
	 * always true.
	 */
	public DigitalStarShopSale(DigitalStarShopSaleEvent saleEvent) {
		shopItemID = saleEvent.getShopItemID();
		power = saleEvent.getPower();
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public BigDecimal getPower() {
		return power;
	}

	@Override
	public int getShopItemID() {
		return shopItemID;
	}
}
