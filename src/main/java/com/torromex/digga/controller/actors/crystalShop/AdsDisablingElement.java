/*
 * Promo view for disabling ads. It supplies the superclass hooks with a logo name, an hour count
 * from the store shop settings and a localized description, and it tilts the logo.
 */
package com.torromex.digga.controller.actors.crystalShop;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Align;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;

public class AdsDisablingElement extends PurchasePromoView {
	public AdsDisablingElement(float width, AssetManager manager) {
		super(width, manager);

		// Centering the origin first makes the 10-degree rotation turn the logo around its middle,
		// not its bottom-left corner.
		getLogo().setOrigin(Align.center);
		getLogo().setRotation(10);
	}

	@Override
	protected String getLogoPath() {
		return "shop_antiad_logo";
	}

	@Override
	protected float getDurationHours() {
		return GameConfiguration.getInstance().getStoreShopSettings().getAntiadHours();
	}

	@Override
	protected String getDescription() {
		return LocalizationManager.get("STORE_SHOP_ADS_DISABLING_DESCRIPTION");
	}
}
