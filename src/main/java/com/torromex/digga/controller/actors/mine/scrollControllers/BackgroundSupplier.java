/*
 * Fills the mine scroll with full-width background images stacked one after another. The
 * background comes from the location index of the mine's current meta level. The texture is loaded
 * lazily on first view creation, and every view shares it. When a meta-level change brings a
 * different location index, the old background is unloaded and the new one is loaded. The drawable
 * of every view is then replaced. The mine and its meta-level subscription are fetched only once,
 * on first use.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.BackgroundABLoader;
import com.torromex.digga.model.AB.ABManager;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.level.MetaLevel;

class BackgroundSupplier extends MineScrollSupplier {

	private static final int BACKGROUND_BUFFER_SIZE = 21;
	private static final int DEFAULT_LOCATION_INDEX = 1;
	/**
	 * Set by createView from the created image's height; zero until the first view exists.
	 */
	private float appearanceHeight;
	private Texture cachedTexture;

	private Mine mine;
	/**
	 * Starts at the int default of 0; updateCachedTexture does nothing when asked for the index
	 * that is already current.
	 */
	private int currentLocationIndex;

	private AssetManager assetManager;
	private ABManager abManager;

	/**
	 * Subscribes only on the first call; change events are posted to the application thread, so
	 * onMetaLevelChanged runs with the scene updates.
	 */
	private Mine getMine() {
		if (mine == null) {
			mine = CoreManager.getInstance().getGameManager().getState().getMine();
			mine.getMetaLevelChangedEventObservable().subscribe(metaLevel -> Gdx.app.postRunnable(() -> onMetaLevelChanged(metaLevel)));
		}
		return mine;
	}

	BackgroundSupplier(MineScrollerController mineScrollerController, AssetManager assetManager) {
		super(mineScrollerController, false);
		this.assetManager = assetManager;
		abManager = CoreManager.getInstance().getAbManager();
		fullInit();
	}

	@Override
	protected float getHeightToNextAppearance() {
		return appearanceHeight;
	}

	@Override
	protected Actor createView() {
		if (cachedTexture == null) {
			updateCachedTexture();
		}
		Image image = new Image(cachedTexture);
		// Keeps the texture's proportions at full game width; for example, a 1024x2048 texture on
		// a 480-wide game gives a height of 960.
		float aspectRatio = (float) cachedTexture.getHeight() / cachedTexture.getWidth();
		image.setSize(DiggerGame.getGameWidth(), DiggerGame.getGameWidth() * aspectRatio);
		// The spacing is one scaled unit less than the image height, so neighbouring images
		// overlap slightly.
		appearanceHeight = image.getHeight() - ScaleHelper.scale(1);
		image.setTouchable(Touchable.disabled);
		return image;
	}

	private void onMetaLevelChanged(MetaLevel metaLevel) {
		if (metaLevel != null && metaLevel.getLocationIndex() != currentLocationIndex) {
			// Reads the index from the mine's current meta level rather than from the event's
			// argument.
			updateCachedTexture(getMine().getMetaLevel().getLocationIndex());
			Stream.of(getAllViews()).forEach(view -> ((Image) view).setDrawable(new TextureRegionDrawable(new TextureRegion(cachedTexture))));
		}
	}

	private void updateCachedTexture() {
		Mine mine = getMine();
		// Falls back to location 1 while there is no mine or meta level yet.
		int locationIndex = (mine == null || mine.getMetaLevel() == null) ? DEFAULT_LOCATION_INDEX : mine.getMetaLevel().getLocationIndex();
		updateCachedTexture(locationIndex);
	}

	private void updateCachedTexture(int locationIndex) {
		int oldIndex = currentLocationIndex;
		if (oldIndex == locationIndex) {
			return;
		}
		// The previous background is unloaded before the field is overwritten, so its asset is
		// released; the replacement depends on the A/B mine background test state.
		BackgroundABLoader.unloadBackground(assetManager, oldIndex);
		currentLocationIndex = locationIndex;
		cachedTexture = BackgroundABLoader.loadBackgroundAB(assetManager, locationIndex, abManager.getState().mineBackgroundTest());
	}

	@Override
	protected int getViewBufferSize() {
		return BACKGROUND_BUFFER_SIZE;
	}
}
