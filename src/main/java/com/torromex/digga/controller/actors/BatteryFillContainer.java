/*
 * Draws a horizontal energy bar whose fill width and percentage label follow the digger's current
 * energy divided by its capacity, and pulses a rim behind the bar while the level is below 10%.
 * act samples the model every TICK seconds, and updateAllViews then eases the shown fill toward
 * that sample each frame. setGlowing and the looping action read and write the same glowing flag.
 * The looping action stops itself at the end of a cycle once the flag is false, so stopping needs
 * no outside call.
 */
package com.torromex.digga.controller.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

class BatteryFillContainer extends Group {
	private static final String LOG_TAG = BoxFillContainer.class.getSimpleName();

	/**
	 * Seconds between model samples; act adds it to timeToUpdate and subtracts each frame's delta,
	 * so sampling is tied to elapsed time, not frame count.
	 */
	private static final float TICK = 0.3f; // 3 times per second

	private static final String DEFAULT_TEXT_KEY = "TOP_TABBAR_ENERGY";

	private static final Color DEFAULT_BG_COLOR = new Color(0x635E5AFF);
	private static final Color DEFAULT_FG_COLOR = new Color(0x6BBAF1FF);

	private static final Color DEFAULT_GLOW_COLOR = new Color(0xF8866DFF);

	/**
	 * White with zero alpha, the end point of each fade-out step in the pulse.
	 */
	private static final Color COLOR_WHITE_EMPTY = new Color(0xFFFFFF00);

	private Image bgImage;
	private Image fgImage;
	private Image glowingImage;
	private Label label;

	private float timeToUpdate;

	/**
	 * Latest sampled energy fraction (target), while calculatedFillPercent is the eased value
	 * actually drawn.
	 */
	private float currentFillPercent;
	private float calculatedFillPercent;

	private Digger digger;

	private String textKey;

	/**
	 * Set by sizeChanged and never cleared, so once the size has changed, every later sample also
	 * resizes the background.
	 */
	private boolean resizeBg = false;

	private BatteryFillContainer(Texture bgTexture, Texture mainFillTexture, Texture glowingTexture, String textKey) {
		this.textKey = textKey;

		prepareImages(bgTexture, mainFillTexture, glowingTexture);
		prepareLabel();

		initializeModel();
		// A zero delta makes the lerp factor zero, so the shown fill stays at its starting 0 and
		// only the snap rule can move it.
		updateAllViews(0 / TICK);
		// Starts the glow image fully transparent, so nothing shows until a pulse begins.
		resetGlowing();
	}

	BatteryFillContainer() {
		this(DEFAULT_BG_COLOR, DEFAULT_FG_COLOR, DEFAULT_GLOW_COLOR, DEFAULT_TEXT_KEY);
	}

	private BatteryFillContainer(Color bgColor, Color fgColor, Color glowColor, String labelTextKey) {
		this(TextureHelper.fromColor(bgColor), TextureHelper.fromColor(fgColor), TextureHelper.fromColor(glowColor), labelTextKey);
	}

	private void initializeModel() {
		digger = CoreManager.getInstance().getGameManager().getState().getDigger();
	}

	private void prepareImages(Texture bgTexture, Texture mainFillTexture, Texture glowingTexture) {
		bgImage = new Image(bgTexture);
		fgImage = new Image(mainFillTexture);
		glowingImage = new Image(glowingTexture);

		// Added first so it draws beneath the background and fill; only the part that sticks out
		// past the bar is visible.
		addActor(glowingImage);
		addActor(bgImage);
		addActor(fgImage);
	}

	/**
	 * Preparing label.
	 */
	private void prepareLabel() {
		final Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
		labelStyle.fontColor = Color.WHITE;

		label = new Label(null, labelStyle);
		label.setFontScale(ScaleHelper.scaleFont(12));
		label.pack();
		label.setEllipsis(true);
		label.setAlignment(Align.right);

		addActor(label);
	}

	/**
	 * Calls when size of actor changes.
	 */
	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		// Leaves a scaled margin so the right-aligned, ellipsized text does not touch the bar
		// edge.
		label.setSize(getWidth() - ScaleHelper.scale(6), getHeight());

		// recalculating background on the next act() (to have sureness that size
		// already set)
		resizeBg = true;
		// Forces the next act to sample at once instead of waiting out the rest of the tick.
		timeToUpdate = 0;

		// Four scaled units larger than the bar and centered, giving a two-unit rim on each side.
		glowingImage.setSize(getWidth() + ScaleHelper.scale(4), getHeight() + ScaleHelper.scale(4));
		glowingImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

		updateAllViews(0);
	}

	/**
	 * Update values
	 */
	@Override
	public void act(float delta) {
		super.act(delta);

		// The timer starts at 0, so the first act samples immediately.
		if (timeToUpdate <= 0) {
			timeToUpdate += TICK;

			if (resizeBg) {
				bgImage.setSize(getWidth(), getHeight());
				bgImage.setPosition(0, 0);
			}

			// Example: 30 energy of 120 capacity gives 0.25, which turns on the glow because it is
			// below 0.1 only when energy is under 12.
			currentFillPercent = (float)(digger.getCurrentEnergy() / digger.getEnergyCapacity());
		}

		// Skips layout and label work once the shown value has caught up with the sample.
		if (calculatedFillPercent != currentFillPercent) {
			updateAllViews(delta);
		}

		timeToUpdate -= delta;
	}

	/**
	 * Update all views.
	 */
	private void updateAllViews(float delta) {
		// Lerp factor is twice the frame time, capped at 1; a 16 ms frame gives 0.032, so from 0
		// toward 0.5 the shown fill moves to 0.016. A frame of 0.5 s or longer jumps straight to
		// the target.
		float deltaTime = delta * 2;

		if (deltaTime > 1) {
			deltaTime = 1;
		}

		calculatedFillPercent = MathUtils.lerp(calculatedFillPercent, currentFillPercent, deltaTime);

		// Snaps within 1% so easing ends exactly on the target and act stops calling this method.
		if (Math.abs(calculatedFillPercent - currentFillPercent) < 0.01f) {
			calculatedFillPercent = currentFillPercent;
		}

		fgImage.setSize(getWidth() * calculatedFillPercent, getHeight());
		fgImage.setPosition(0, 0);

		// Percent is rounded to a whole number, e.g. 0.456 gives "46", and passed as the argument
		// of the localized text.
		label.setText(LocalizationManager.format(textKey, String.format(Locale.ENGLISH, "%.0f", calculatedFillPercent * 100)));
		label.setPosition(getWidth() - ScaleHelper.scale(3), getHeight() / 2, Align.right);

		// Uses the sampled value, not the eased one, so glowing follows the real level.
		setGlowing(currentFillPercent < 0.1);
	}

	//region glowing

	private boolean glowing;
	private Action glowingAction;

	private boolean isGlowing() {
		return glowing;
	}

	private void setGlowing(boolean glowing) {
		// Ignores repeats so a steady low level does not restart the pulse every frame; turning
		// off only clears the flag.
		if (glowing == isGlowing()) {
			return;
		}

		this.glowing = glowing;

		if (glowing) {
			startGlowing();
		}
	}

	private void startGlowing() {
		if (glowingAction != null) {
			return;
		}

		// Each 0.8 s cycle fades the glow tint in to opaque white and back to transparent, then
		// checks the flag, so a stop takes effect only at a cycle's end.
		glowingAction = Actions.forever(Actions.sequence(
				Actions.color(Color.WHITE, 0.4f),
				Actions.color(COLOR_WHITE_EMPTY, 0.4f),
				// check if we need to stop blinking
				Actions.run(() -> {
					if (!isGlowing()) {
						endGlowing();
					}
				})
		));
		glowingImage.addAction(glowingAction);
	}

	private void endGlowing() {
		if (glowingAction == null) {
			return;
		}
		glowingImage.removeAction(glowingAction);
		glowingAction = null;

		resetGlowing();
	}

	private void resetGlowing() {
		// Changes the actor's color object directly, so only alpha drops to 0 and the tint stays.
		final Color c = glowingImage.getColor();
		c.a = 0f;
	}

	//endregion

	/**
	 * Sets actual fill percent immediately
	 */
	public void forceSetActualFill() {
		// Samples only if the tick timer has run out; otherwise the last sample is used. A zero
		// delta leaves the eased value unchanged before it is overwritten.
		act(0);

		calculatedFillPercent = currentFillPercent;

		updateAllViews(0);
	}
}
