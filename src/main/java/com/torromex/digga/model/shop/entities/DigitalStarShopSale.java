/*
 * Shop sale built from a DigitalStar sale event. It copies the item ID and power once, at
 * construction, and always reports itself active.
 */
package com.torromex.digga.model.shop.entities;

import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digitalStar.entities.events.DigitalStarShopSaleEvent;

import java.math.BigDecimal;

public final class DigitalStarShopSale extends ShopSale {
	private final BigDecimal power;
	private final int shopItemID;
	public DigitalStarShopSale(DigitalStarShopSaleEvent saleEvent) {
		shopItemID = saleEvent.getShopItemID();
		power = saleEvent.getPower();
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public BBNumber getPower() {
		// Builds a new BBNumber from the stored BigDecimal on every call.
		return NumberFactory.fromBigDecimal(power);
	}

	@Override
	public int getShopItemID() {
		return shopItemID;
	}
}
