/*
 * Adds a pulsing rim behind the mineral-box bar while the box is full, driven by the box's
 * filled-up and free-space events instead of by the fill percentage. The base constructor calls
 * the initializeModel override, which subscribes to both events; prepareGlowing then builds the
 * rim and sets its starting state from isFull. The pulse loops and stops itself at the end of a
 * cycle once the glowing flag is cleared. dispose unsubscribes both event streams.
 */
package com.torromex.digga.controller.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.game.entities.minerals.MineralBox;

import rx.Subscription;

public class BoxFillGlowingContainer extends BoxFillContainer {
	private static final String LOG_TAG = BoxFillGlowingContainer.class.getSimpleName();

	private static final Color DEFAULT_GLOW_COLOR = new Color(0xEE645EFF);

	private static final Color COLOR_WHITE_EMPTY = new Color(0xFFFFFF00);

	//region subscriptions

	private Subscription filledUpSub;
	private Subscription boxHasFreeSpaceSub;

	//endregion

	private Image glowingImage;

	private boolean glowing;
	private Action glowingAction;

	//region initialization

	public BoxFillGlowingContainer() {
		this(DEFAULT_GLOW_COLOR);
	}

	public BoxFillGlowingContainer(Color glowColor) {
		this(TextureHelper.fromColor(glowColor));
	}

	public BoxFillGlowingContainer(Texture glowingTexture) {
		super();
		prepareGlowing(glowingTexture);
	}

	public BoxFillGlowingContainer(Color bgColor, Color colorMain, Color colorGlow, String labelTextKey) {
		this(TextureHelper.fromColor(bgColor), TextureHelper.fromColor(colorMain), TextureHelper.fromColor(colorGlow), labelTextKey);
	}

	public BoxFillGlowingContainer(Texture bgTexture, Texture mainFillTexture, Texture glowingTexture, String textKey) {
		super(bgTexture, mainFillTexture, textKey);

		prepareGlowing(glowingTexture);
	}

	//endregion

	@Override
	public void dispose() {
		super.dispose();

		if (filledUpSub != null) {
			filledUpSub.unsubscribe();
			filledUpSub = null;
		}
		if (boxHasFreeSpaceSub != null) {
			boxHasFreeSpaceSub.unsubscribe();
			boxHasFreeSpaceSub = null;
		}
	}

	private void prepareGlowing(Texture glowingTexture) {
		glowingImage = new Image(glowingTexture);

		addActor(glowingImage);
		// Added last but moved to the bottom of the draw order, so the background and fill cover
		// all but its outer rim.
		glowingImage.setZIndex(0);

		resetGlowing();

		// Takes the current state because the events only report later changes.
		setGlowing(getMineralBox().isFull());
	}

	@Override
	protected void initializeModel() {
		super.initializeModel();

		MineralBox box = getMineralBox();

		filledUpSub = box.getFilledUpEventObservable().subscribe(this::onBoxFilledUp);
		boxHasFreeSpaceSub = box.getFreeSpaceEventObservable().subscribe(this::onBoxHasFreeSpace);
	}

	private void onBoxFilledUp(Void e) {
		setGlowing(true);
	}

	private void onBoxHasFreeSpace(Void e) {
		setGlowing(false);
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		// Four scaled units larger and centered, leaving a two-unit rim visible around the bar.
		glowingImage.setSize(getWidth() + ScaleHelper.scale(4), getHeight() + ScaleHelper.scale(4));
		glowingImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
	}

	//region glowing region

	private boolean isGlowing() {
		return glowing;
	}

	private void setGlowing(boolean glowing) {
		// Repeats are ignored so repeated full events do not restart the pulse; clearing the flag
		// alone ends it.
		if (glowing == isGlowing()) {
			return;
		}

		this.glowing = glowing;

		if (glowing) {
			startAnimation();
		}
	}

	private void startAnimation() {
		if (glowingAction != null) {
			return;
		}

		// Fades the tint to opaque white and back over 0.8 s, then stops and hides the rim if the
		// flag was cleared during that cycle.
		glowingAction = Actions.forever(Actions.sequence(
				Actions.color(Color.WHITE, 0.4f),
				Actions.color(COLOR_WHITE_EMPTY, 0.4f),
				// check if we need to stop blinking
				Actions.run(() -> {
					if (!isGlowing()) {
						endAnimation();
					}
				})
		));
		glowingImage.addAction(glowingAction);
	}

	private void endAnimation() {
		if (glowingAction == null) {
			return;
		}

		glowingImage.removeAction(glowingAction);
		glowingAction = null;

		resetGlowing();
	}

	private void resetGlowing() {
		final Color c = glowingImage.getColor();
		// Sets alpha on the actor's color object in place, hiding the rim without changing its
		// tint.
		c.a = 0f;
	}

	//endregion

}
