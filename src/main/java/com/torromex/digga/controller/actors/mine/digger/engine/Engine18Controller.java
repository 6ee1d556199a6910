/*
 * Builds a layered machine picture from optional image parts, then loops motion on the moving
 * parts with scene2d actions. Subclasses choose each part through an index into
 * getTexturesPaths(), where a negative index leaves the part out, and also supply a gear count and
 * offsets. createViews turns these into images and startAnimations attaches looping actions to
 * them. createViews must run first, because animateGears walks the gears array that createViews
 * allocates. Each loop checks isAnimated() at the end of every cycle and clears its own actions
 * when that is false, so motion stops at a cycle boundary, never mid-move.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.common.ScaleHelper;

abstract class Engine18Controller extends BaseEngineController {

	private Image backImage;
	private Image centralArrow;
	private Image topArrow;
	private Image leverArm;

	/**
	 * Filled in creation order by createViews. belts ends up with exactly two images or none, and
	 * animateBelts relies on this when it reads indexes 0 and 1.
	 */
	private Array<Image> belts;
	private Array<Image> gears;

	protected Engine18Controller(AssetManager assetManager) {
		super(assetManager);
	}

	@Override
	protected void createViews() {
		// Allocated before any part is built, so a part that is left out gives an empty array
		// rather than null.
		belts = new Array<>();
		gears = new Array<>();

		// Each part is placed the same way: its bottom-center point sits at the actor's horizontal
		// middle plus the scaled x offset, and at the scaled y offset above the bottom edge.
		if (isBackImageExists()) {
			backImage = new Image(getAssetManager().get(getTexturesPaths()[getBackTextureIndex()], Texture.class));
			backImage.setTouchable(Touchable.disabled);
			ScaleHelper.setSize(backImage, 120, 103);
			backImage.setPosition(getWidth() / 2, 0, Align.bottom);
			addActor(backImage);
		}

		if (isCentralArrowImageExists()) {
			centralArrow = new Image(getAssetManager().get(getTexturesPaths()[getCentralArrowTextureIndex()], Texture.class));
			centralArrow.setTouchable(Touchable.disabled);
			ScaleHelper.setSize(centralArrow, 22, 22);
			centralArrow.setPosition(
					getWidth() / 2 + ScaleHelper.scale(getCentralArrowPosition().x),
					ScaleHelper.scale(getCentralArrowPosition().y),
					Align.bottom);
			// Pivot at the center so the swing turns it in place. The -135 and +135 rotations
			// cancel, so each cycle returns it to this 20-degree starting tilt.
			centralArrow.setOrigin(Align.center);
			centralArrow.rotateBy(20);
			addActor(centralArrow);
		}

		// Added after the central arrow, so it draws on top of it. It never moves, so it is not
		// kept in a field.
		if (isArrowHiderImageExists()) {
			final Image arrowHider = new Image(getAssetManager().get(getTexturesPaths()[getArrowHiderTextureIndex()], Texture.class));
			arrowHider.setTouchable(Touchable.disabled);
			ScaleHelper.setSize(arrowHider, 28, 3);
			arrowHider.setPosition(
					getWidth() / 2 + ScaleHelper.scale(getArrowHiderPosition().x),
					ScaleHelper.scale(getArrowHiderPosition().y),
					Align.bottom);
			addActor(arrowHider);
		}

		if (isTopArrowImageExists()) {
			topArrow = new Image(getAssetManager().get(getTexturesPaths()[getTopArrowTextureIndex()], Texture.class));
			topArrow.setTouchable(Touchable.disabled);
			ScaleHelper.setSize(topArrow, 12, 13);
			topArrow.setPosition(
					getWidth() / 2 + ScaleHelper.scale(getTopArrowPosition().x),
					ScaleHelper.scale(getTopArrowPosition().y),
					Align.bottom);
			topArrow.setOrigin(Align.center);
			addActor(topArrow);
		}

		if (isLeverArmImageExists()) {
			leverArm = new Image(getAssetManager().get(getTexturesPaths()[getLeverArmTextureIndex()], Texture.class));
			leverArm.setTouchable(Touchable.disabled);
			ScaleHelper.setSize(leverArm, 40, 40);
			leverArm.setPosition(
					getWidth() / 2 + ScaleHelper.scale(getLeverArmPosition().x),
					ScaleHelper.scale(getLeverArmPosition().y),
					Align.bottom);
			leverArm.setOrigin(Align.center);
			// Starts at 105 degrees, the angle its swing returns to. toBack() then moves it below
			// every image added so far, the back plate included.
			leverArm.rotateBy(105);
			addActor(leverArm);
			leverArm.toBack();
		}

		if (isBeltImageExists()) {
			// Always exactly two belts, so getBeltPosition is asked only for 0 and 1.
			for (int i = 0; i < 2; i++) {
				final Image belt = new Image(getAssetManager().get(getTexturesPaths()[getBeltTextureIndex()], Texture.class));
				belt.setTouchable(Touchable.disabled);
				ScaleHelper.setSize(belt, 46, 1);
				belt.setPosition(
						getWidth() / 2 + ScaleHelper.scale(getBeltPosition(i).x),
						ScaleHelper.scale(getBeltPosition(i).y),
						Align.bottom);
				addActor(belt);
				belts.add(belt);
			}
		}

		if (isGearImageExists()) {
			// getGearQuantity() sets the count, and zero or a negative value adds no gear. Every
			// copy uses the same texture.
			for (int i = 0; i < getGearQuantity(); i++) {
				final Image gear = new Image(getAssetManager().get(getTexturesPaths()[getGearTextureIndex()], Texture.class));
				gear.setTouchable(Touchable.disabled);
				ScaleHelper.setSize(gear, 20, 20);
				gear.setPosition(
						getWidth() / 2 + ScaleHelper.scale(getGearPosition(i).x),
						ScaleHelper.scale(getGearPosition(i).y),
						Align.bottom);
				gear.setOrigin(Align.center);
				addActor(gear);
				gears.add(gear);
			}
		}
	}

	/**
	 * Each animate method skips a part that already has actions, so a repeated call does not stack
	 * a second loop. Once a loop has cleared itself, the next call starts a fresh one with new
	 * random timing.
	 */
	@Override
	protected void startAnimations() {
		animateCentralArrow();
		animateGears();
		animateTopArrow();
		animateLeverArm();
		animateBelts();
	}

	private void animateBelts() {
		if (belts == null || belts.size < 1) {
			return;
		}
		// One sign is drawn for the pair. With sign = 1, belt 0 moves 4 scaled units left and back
		// while belt 1 moves right and back, each leg taking 0.3 s.
		final int sign = MathUtils.randomSign();
		for (int i = 0; i < 2; i++) {
			final Image belt = belts.get(i);

			if (belt.hasActions()) {
				continue;
			}
			// neighbouring belts move in opposite directions
			final int direction = i % 2 == 0 ? sign * -1 : sign;

			belt.addAction(Actions.forever(Actions.sequence(
					Actions.moveBy(direction * ScaleHelper.scale(4), 0, 0.3f, Interpolation.fade),
					Actions.moveBy(-direction * ScaleHelper.scale(4), 0, 0.3f, Interpolation.fade),
					Actions.run(() -> {
						// Reached only after a full out-and-back, so a belt that stops here is at
						// its starting position.
						if (isAnimated()) return;
						belt.clearActions();
					})
			)));
		}
	}

	private void animateLeverArm() {
		if (leverArm == null || leverArm.hasActions()) {
			return;
		}
		// Drawn once per start, so one full swing to -135 and back takes between 1.2 and 3.6
		// seconds.
		final float duration = MathUtils.random(0.6f, 1.8f);

		leverArm.addAction(Actions.forever(Actions.sequence(
				Actions.rotateBy(-135, duration, Interpolation.fade),
				Actions.rotateBy(135, duration, Interpolation.fade),
				Actions.run(() -> {
					if (isAnimated()) return;
					leverArm.clearActions();
				})
		)));
	}

	private void animateTopArrow() {
		if (topArrow == null || topArrow.hasActions()) {
			return;
		}

		final float duration = MathUtils.random(0.2f, 0.4f);

		// The direction is picked once, when the action is built. A full 360-degree turn per cycle
		// means it stops at its original angle.
		topArrow.addAction(Actions.forever(Actions.sequence(
				Actions.rotateBy(360 * MathUtils.randomSign(), duration),
				Actions.run(() -> {
					if (isAnimated()) return;
					topArrow.clearActions();
				})
		)));
	}

	private void animateCentralArrow() {
		if (centralArrow == null || centralArrow.hasActions()) {
			return;
		}
		// With 0.8 to 2.4 s per leg, one full cycle lasts 1.6 to 4.8 seconds.
		final float duration = MathUtils.random(0.8f, 2.4f);

		centralArrow.addAction(Actions.forever(Actions.sequence(
				Actions.rotateBy(-135, duration, Interpolation.fade),
				Actions.rotateBy(135, duration, Interpolation.fade),
				Actions.run(() -> {
					if (isAnimated()) return;
					centralArrow.clearActions();
				})
		)));
	}

	private void animateGears() {
		// Drawn once for all gears, so every gear waits the same delay and turns at the same speed
		// and in the same direction. Each cycle is a 180-degree half turn.
		final float duration = MathUtils.random(0.5f, 1f);
		final float delay = MathUtils.random(0.2f, 0.8f);
		final int sign = MathUtils.randomSign();

		for (final Image gear : gears) {
			if (gear.hasActions()) {
				continue;
			}
			// The delay wraps the forever loop, so it applies once, before the first cycle.
			// clearActions also removes this wrapper.
			gear.addAction(Actions.delay(delay, Actions.forever(Actions.sequence(
					Actions.rotateBy(sign * 180, duration),
					Actions.run(() -> {
						if (isAnimated()) return;
						gear.clearActions();
					})
			))));
		}

	}

	/**
	 * These checks are the only gate createViews uses to decide whether a part exists.
	 */
	private boolean isBackImageExists() {
		return getBackTextureIndex() >= 0;
	}

	private boolean isCentralArrowImageExists() {
		return getCentralArrowTextureIndex() >= 0;
	}

	private boolean isArrowHiderImageExists() {
		return getArrowHiderTextureIndex() >= 0;
	}

	private boolean isTopArrowImageExists() {
		return getTopArrowTextureIndex() >= 0;
	}

	private boolean isGearImageExists() {
		return getGearTextureIndex() >= 0;
	}

	private boolean isLeverArmImageExists() {
		return getLeverArmTextureIndex() >= 0;
	}

	private boolean isBeltImageExists() {
		return getBeltTextureIndex() >= 0;
	}

	/**
	 * Indices into getTexturesPaths(). Return a negative value to omit the part.
	 */
	protected abstract int getBackTextureIndex();

	protected abstract int getCentralArrowTextureIndex();

	protected abstract int getArrowHiderTextureIndex();

	protected abstract int getTopArrowTextureIndex();

	protected abstract int getGearTextureIndex();

	/**
	 * Read only when the gear texture index is non-negative.
	 */
	protected abstract int getGearQuantity();

	protected abstract int getLeverArmTextureIndex();

	protected abstract int getBeltTextureIndex();

	/**
	 * Offsets in the units ScaleHelper.scale converts: x from the horizontal middle, y from the
	 * bottom edge. They are called only for parts whose index is non-negative.
	 */
	protected abstract Vector2 getCentralArrowPosition();

	protected abstract Vector2 getArrowHiderPosition();

	/**
	 * number runs from 0 to getGearQuantity() - 1. For getBeltPosition it is 0 or 1.
	 */
	protected abstract Vector2 getGearPosition(int number);

	protected abstract Vector2 getBeltPosition(int number);

	protected abstract Vector2 getLeverArmPosition();

	protected abstract Vector2 getTopArrowPosition();
}
