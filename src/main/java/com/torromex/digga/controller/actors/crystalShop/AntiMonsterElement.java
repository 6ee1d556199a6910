/*
 * Promo view for the anti-monster purchase. It answers the three PurchasePromoView hooks with a
 * logo name, a localized description and an hour count that is read from the store shop settings
 * on each call.
 */
package com.torromex.digga.controller.actors.crystalShop;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;

public class AntiMonsterElement extends PurchasePromoView {
	public AntiMonsterElement(float width, AssetManager manager) {
		super(width, manager);
	}

	@Override
	protected String getLogoPath() {
		return "shop_antimonster_logo";
	}

	@Override
	protected float getDurationHours() {
		return GameConfiguration.getInstance().getStoreShopSettings().getAntimonsterHours();
	}

	@Override
	protected String getDescription() {
		return LocalizationManager.get("STORE_SHOP_ANTIMONSTER_DESCRIPTION");
	}
}
