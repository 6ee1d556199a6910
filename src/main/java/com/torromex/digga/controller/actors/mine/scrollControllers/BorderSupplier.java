/*
 * Abstract supplier of side-border tiles stacked vertically along the mine scroll. Subclasses
 * supply the sprite name template and the number of variants. Each view picks a random variant
 * from 1 to getImageCount(). Its drawable is built from the default atlas on first use and cached
 * by index. Tiles are spaced one unit closer than their height.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

import java.util.HashMap;
import java.util.Map;

abstract class BorderSupplier extends MineScrollSupplier {

	private static final float IMAGE_HEIGHT = 190;
	private static final float IMAGE_WIDTH = 50;

	private static final int VIEW_COUNT = 43;
	private Map<Integer, Drawable> numberToDrawable;

	/**
	 * Created on first use, so the cache exists whenever createView first runs.
	 */
	private Map<Integer, Drawable> getNumberToDrawable() {
		if (numberToDrawable == null) {
			numberToDrawable = new HashMap<>();
		}
		return numberToDrawable;
	}

	private AssetManager assetManager;

	BorderSupplier(MineScrollerController mineScrollerController, AssetManager assetManager) {
		super(mineScrollerController, false);
		this.assetManager = assetManager;
		setTouchable(Touchable.disabled);
		fullInit();
	}

	@Override
	protected float getHeightToNextAppearance() {
		// 189 unscaled units, one less than the tile height, so consecutive tiles overlap by one
		// unit.
		return ScaleHelper.scale(IMAGE_HEIGHT - 1);
	}

	@Override
	protected Actor createView() {
		// Both ends are included, so every variant from 1 to the subclass's count can appear.
		int randomIndex = MathUtils.random(1, getImageCount());
		Drawable drawable = getNumberToDrawable().get(randomIndex);
		if (drawable == null) {
			drawable = generateDrawable(randomIndex);
			getNumberToDrawable().put(randomIndex, drawable);
		}
		Image image = new Image(drawable);
		ScaleHelper.setSize(image, IMAGE_WIDTH, IMAGE_HEIGHT);
		image.setTouchable(Touchable.disabled);
		return image;
	}

	private Drawable generateDrawable(int index) {
		String name = getSpriteNameTemplate();
		// Looks up the indexed atlas region that shares the subclass's name template with this
		// index.
		TextureAtlas.AtlasRegion region = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion(name, index);
		return new TextureRegionDrawable(region);
	}

	protected abstract int getImageCount();

	protected abstract String getSpriteNameTemplate();

	@Override
	protected int getViewBufferSize() {
		return VIEW_COUNT;
	}
}
