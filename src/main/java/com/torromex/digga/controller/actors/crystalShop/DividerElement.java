/*
 * A wave-shaped divider image taken from the default sprite atlas and sized through ScaleHelper to
 * 284 by 14 base units. The atlas must already be loaded in the AssetManager.
 */
package com.torromex.digga.controller.actors.crystalShop;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class DividerElement extends Image {
	public DividerElement(final AssetManager assetManager) {
		super(assetManager
				.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class)
				.findRegion("shop_divider_wave"));

		ScaleHelper.setSize(this, 284, 14);
	}
}
