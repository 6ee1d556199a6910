/*
 * Scatters decoration images across the mine scroll at random distances. Each image is a random
 * "mine_fx" region from 1 to 5, with a random rotation. Two regions can be swapped at runtime.
 * Once the diamond pickaxe is available, the bone region becomes a diamond pickaxe image. Tapping
 * a bottle cap, when the easter manager allows it, turns the cap region into a different image and
 * animates the caps on screen. The region cache is shared, so these swaps also change every image
 * created afterwards. bonesOnScreen and capsOnScreen track the reused images that each swap must
 * update.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscription;

class ArcheologySupplier extends MineScrollSupplier implements Disposable {

	private static final int FINDINGS_TOTAL = 20;
	private static final float IMAGE_SIZE_COEFFICIENT = 0.5f;
	private static final float MIN_APPEAR_DISTANCE = 500;
	private static final float MAX_APPEAR_DISTANCE = 1500;
	private static final int IMAGE_COUNT = 5;

	private static final int BONE_INDEX = 2;
	private static final int BOTTLE_CAP_INDEX = 3;
	private static final int SCRATCHES_INDEX = 5;

	private Set<Image> bonesOnScreen;
	private Set<Image> capsOnScreen;

	/**
	 * Caches one region per index; the bone and cap entries are overwritten by the swaps.
	 */
	private Map<Integer, TextureRegion> numberToTextureRegion = new HashMap<>();
	/**
	 * Set by getRandomTextureRegion and read right afterwards in onViewAdded to decide whether the
	 * image is tracked as a bone or a cap, so those two steps must stay in order.
	 */
	private int lastTextureIndex = -1;
	private Subscription pickaxeSubscription;


	/**
	 * capChanged and pickaxeSetUp only move from false to true here; once set, each swap is never
	 * repeated.
	 */
	private boolean capChanged = false;
	private boolean pickaxeSetUp = false;

	private AssetManager assetManager;

	ArcheologySupplier(MineScrollerController mineScrollerController, AssetManager assetManager) {
		super(mineScrollerController, false);
		this.assetManager = assetManager;
		fullInit();
		setTouchable(Touchable.childrenOnly);
	}

	@Override
	protected void fullInit() {
		super.fullInit();
		bonesOnScreen = new HashSet<>();
		capsOnScreen = new HashSet<>();
		// A pickaxe-revealed event runs checkPickaxeEaster immediately, rather than waiting for
		// the next bone to be drawn.
		pickaxeSubscription = CoreManager.getInstance().getEastersManager().getDiamondPickaxeRevealedEvent().subscribe(aBoolean -> checkPickaxeEaster());
	}

	@Override
	protected float getHeightToNextAppearance() {
		// Picks a random unscaled gap between 500 and 1500 units before scaling it.
		return ScaleHelper.scale(MathUtils.random(MIN_APPEAR_DISTANCE, MAX_APPEAR_DISTANCE));
	}

	@Override
	protected Actor createView() {
		Image image = new Image();
		// Created untouchable; onViewAdded enables touch when the image is actually placed.
		image.setTouchable(Touchable.disabled);
		return image;
	}

	@Override
	protected void onViewAdded(Actor view) {
		super.onViewAdded(view);
		Image image = (Image) view;
		// Views are recycled and may now get a different region, so the image is dropped from both
		// tracking sets before it is classified again.
		bonesOnScreen.remove(view);
		capsOnScreen.remove(view);
		TextureRegion randomRegion = getRandomTextureRegion();
		// Sizes the image to half its region's pixel size before scaling; for example, an 80x60
		// region gives a 40x30 image.
		ScaleHelper.setSize(image, randomRegion.getRegionWidth() * IMAGE_SIZE_COEFFICIENT, randomRegion.getRegionHeight() * IMAGE_SIZE_COEFFICIENT);
		image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
		image.setRotation(MathUtils.random() * 360);
		image.setDrawable(new TextureRegionDrawable(randomRegion));
		// Clears any unfinished cap animation, alpha, scale and old listeners left from the view's
		// previous use.
		image.clearActions();
		image.getColor().a = 1;
		image.setScale(1);
		image.setTouchable(Touchable.enabled);
		image.clearListeners();
		if (lastTextureIndex == BOTTLE_CAP_INDEX) {
			capsOnScreen.add(image);
			// After the cap has changed, new caps get no tap listener, so the swap cannot start
			// again.
			if (!capChanged) {
				image.addListener(new ActorGestureListener() {
					@Override
					public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
						super.touchDown(event, x, y, pointer, button);
						onCapTap(image, this);
					}
				});
			}
		}
		if (lastTextureIndex == BONE_INDEX) {
			bonesOnScreen.add(image);
		}
	}

	private TextureRegion getRandomTextureRegion() {
		// libGDX random(1, 5) includes both ends, so all five regions can be picked.
		int randomIndex = MathUtils.random(1, IMAGE_COUNT);
		// Checks the pickaxe again whenever a bone is picked, in case it became available without
		// the reveal event being seen.
		if (randomIndex == BONE_INDEX && !pickaxeSetUp) {
			checkPickaxeEaster();
		}
		TextureRegion result = numberToTextureRegion.get(randomIndex);
		// On a cache miss, the indexed region is loaded from the default atlas and stored.
		if (result == null) {
			result = assetManager.get(
					TextureHelper.getDefaultSpritePackPath(),
					TextureAtlas.class)
					.findRegion("mine_fx", randomIndex);
			numberToTextureRegion.put(randomIndex, result);
		}
		lastTextureIndex = randomIndex;
		return result;
	}

	private void checkPickaxeEaster() {
		if (pickaxeSetUp)
			return;

		if (CoreManager.getInstance().getEastersManager().isDiamondPickaxeAvailable()) {
			numberToTextureRegion.put(BONE_INDEX, assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("diamond_pickaxe"));
			List<Image> toRemove = new ArrayList<>();
			// Images without a parent are pruned from the set, but they still get the new
			// drawable; onViewAdded resets the drawable anyway when they are reused.
			for (Image image : bonesOnScreen) {
				if (!image.hasParent())
					toRemove.add(image);
				image.setDrawable(new TextureRegionDrawable(numberToTextureRegion.get(BONE_INDEX)));
			}
			bonesOnScreen.removeAll(toRemove);
			pickaxeSetUp = true;
		}
	}

	private void onCapTap(final Image tappedImage, ActorGestureListener listener) {
		if (CoreManager.getInstance().getEastersManager().canChangeCapForNukaCola(tappedImage)) {
			if (!capChanged) {
				capChanged = true;
				numberToTextureRegion.put(BOTTLE_CAP_INDEX, assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("nuka_cola"));
				List<Image> toRemove = new ArrayList<>();
				for (Image image : capsOnScreen) {
					if (!image.hasParent())
						toRemove.add(image);
					animateCapChange(image);
				}
				capsOnScreen.removeAll(toRemove);
				// Only the tapped image loses its listener; the capChanged flag makes taps on
				// other caps do nothing.
				tappedImage.removeListener(listener);
			}
		}
	}

	private void animateCapChange(Image image) {
		// Images that are already animating are skipped, so one flip does not overlap another.
		if (!image.hasActions() && capChanged) {
			image.setOrigin(Align.center);
			// Keeps the current vertical scale, so after the image shrinks to zero height and
			// swaps its drawable at the midpoint, it grows back to the same size; each half takes
			// 0.1 seconds.
			float targetScale = image.getScaleY();
			image.addAction(Actions.sequence(
					Actions.scaleTo(image.getScaleX(), 0, 0.1f),
					Actions.run(() -> image.setDrawable(new TextureRegionDrawable(numberToTextureRegion.get(BOTTLE_CAP_INDEX)))),
					Actions.scaleTo(image.getScaleX(), targetScale, 0.1f)));
		}
	}

	@Override
	protected int getViewBufferSize() {
		return FINDINGS_TOTAL;
	}

	@Override
	public void dispose() {
		// Setting the field to null makes a second dispose call do nothing.
		if (pickaxeSubscription != null) {
			pickaxeSubscription.unsubscribe();
			pickaxeSubscription = null;
		}
	}
}
