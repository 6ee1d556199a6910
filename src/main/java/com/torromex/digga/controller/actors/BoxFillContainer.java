/*
 * Draws a horizontal bar showing how full the digger's mineral box is, with a localized percentage
 * label placed by anchor and offset fields. act reads the box's fill fraction every TICK seconds,
 * and updateAllViews eases the drawn width and label text toward it each frame. The constructor
 * calls the overridable initializeModel before building images and label, so subclasses can hook
 * model setup there. dispose does nothing here and is meant for overrides.
 */
package com.torromex.digga.controller.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.minerals.MineralBox;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

public class BoxFillContainer extends Group implements Disposable {
	private static final String LOG_TAG = BoxFillContainer.class.getSimpleName();

	/**
	 * Seconds between model samples, counted down by act using frame deltas.
	 */
	private static final float TICK = 0.5f; // 2 times per second

	private static final String DEFAULT_TEXT_KEY = "TOP_TABBAR_CONTAINER";

	private static final Color DEFAULT_BG_COLOR = new Color(0x635E5AFF);
	private static final Color DEFAULT_FG_COLOR = new Color(0x9FD77FFF);

	private Image bgImage;
	private Image fgImage;
	private Label label;

	private MineralBox mineralBox;

	private float timeToUpdate;

	private float currentFillPercent;
	private float calculatedFillPercent;

	private String textKey;

	private boolean resizeBg = false;

	/**
	 * labelAlign picks which point of the label sits on the computed spot; labelToParentAlign
	 * picks the anchor on this bar.
	 */
	private int labelAlign = Align.right;
	private int labelToParentAlign = Align.right;

	/**
	 * Unscaled offsets from the anchor, converted through ScaleHelper in updateLabel.
	 */
	private float labelX = -3f;
	private float labelY = 0f;

	/**
	 * Subtracted from the bar size as raw values, without scaling, when sizing the label.
	 */
	private float labelPaddingX = 6f;
	private float labelPaddingY = 0f;

	protected MineralBox getMineralBox() {
		return mineralBox;
	}

	public BoxFillContainer(Texture bgTexture, Texture mainFillTexture, String textKey) {
		// Sets mineralBox before anything else; an override runs before any subclass constructor
		// body.
		initializeModel();
		this.textKey = textKey;

		prepareImages(bgTexture, mainFillTexture);
		prepareLabel();

		// Zero lerp factor: the shown fill stays 0 unless it already equals the target.
		updateAllViews(0 / TICK);
	}

	public BoxFillContainer() {
		this(DEFAULT_BG_COLOR, DEFAULT_FG_COLOR, DEFAULT_TEXT_KEY);
	}

	public BoxFillContainer(Color bgColor, Color fgColor, String labelTextKey) {
		this(TextureHelper.fromColor(bgColor), TextureHelper.fromColor(fgColor), labelTextKey);
	}

	protected void initializeModel() {
		mineralBox = CoreManager.getInstance().getGameManager().getState().getDigger().getMineralBox();
	}

	private void prepareImages(Texture bgTexture, Texture mainFillTexture) {
		bgImage = new Image(bgTexture);
		fgImage = new Image(mainFillTexture);

		addActor(bgImage);
		addActor(fgImage);
	}

	private void prepareLabel() {
		final Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
		labelStyle.fontColor = Color.WHITE;

		label = new Label(null, labelStyle);
		label.setFontScale(ScaleHelper.scaleFont(12));
		label.pack();
		label.setEllipsis(true);
		label.setAlignment(Align.right);
		updateLabel();

		addActor(label);
	}

	/**
	 * Calls when size of actor changes.
	 */
	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		// The label box is smaller than the bar by the padding, which bounds where ellipsizing
		// starts.
		label.setSize(getWidth() - labelPaddingX, getHeight() - labelPaddingY);

		// recalculating background on the next act() (to have sureness that size
		// already set)
		resizeBg = true;
		// Makes the next act sample at once, which also resizes the background to the new size.
		timeToUpdate = 0;

		updateAllViews(0);
	}

	/**
	 * Update values
	 */
	@Override
	public void act(float delta) {
		super.act(delta);

		if (timeToUpdate <= 0) {
			timeToUpdate += TICK;

			if (resizeBg) {
				bgImage.setSize(getWidth(), getHeight());
				bgImage.setPosition(0, 0);
			}

			// Used as a fraction, since the fill width is the bar width times this value and the
			// label shows it times 100.
			currentFillPercent = mineralBox.getFillPercentage();
		}

		// Stops per-frame relayout once the eased value matches the sample.
		if (calculatedFillPercent != currentFillPercent) {
			updateAllViews(delta);
		}

		timeToUpdate -= delta;
	}

	/**
	 * Update all views.
	 */
	private void updateAllViews(float delta) {
		// Lerp factor is 2 × delta, capped at 1: a 0.1 s frame moves the shown fill 20% of the
		// way, e.g. 0.2 toward 0.7 becomes 0.3.
		float deltaTime = delta * 2;

		if (deltaTime > 1) {
			deltaTime = 1;
		}

		calculatedFillPercent = MathUtils.lerp(calculatedFillPercent, currentFillPercent, deltaTime);

		// Snaps within 1% so easing finishes exactly and act stops updating.
		if (Math.abs(calculatedFillPercent - currentFillPercent) < 0.01f) {
			calculatedFillPercent = currentFillPercent;
		}

		fgImage.setSize(getWidth() * calculatedFillPercent, getHeight());
		fgImage.setPosition(0, 0);

		label.setText(LocalizationManager.format(textKey, String.format(Locale.ENGLISH, "%.0f", calculatedFillPercent * 100)));
		updateLabel();
	}

	/**
	 * Places the label at the parent anchor given by labelToParentAlign, shifted by the scaled offsets.
	 */
	private void updateLabel() {
		float x = ScaleHelper.scale(labelX);
		float y = ScaleHelper.scale(labelY);

		// Right anchors at the bar width, left at 0, and neither means the horizontal center; the
		// vertical check works the same with top and bottom.
		if ((labelToParentAlign & Align.right) != 0) {
			x += getWidth();
		} else if ((labelToParentAlign & Align.left) == 0) {
			x += getWidth() / 2;
		}

		if ((labelToParentAlign & Align.top) != 0) {
			y += getHeight();
		} else if ((labelToParentAlign & Align.bottom) == 0) {
			y += getHeight() / 2;
		}

		// Defaults: right anchor with offset -3 gives x = width - scale(3); no vertical flag gives
		// y = height / 2, with the label's right edge on that point.
		label.setPosition(x, y, labelAlign);
	}

	@Override
	public void dispose() { }

	/**
	 * Sets actual fill percent immediately
	 */
	public void forceSetActualFill() {
		// Samples only if the tick timer has expired; the value assigned next then skips easing.
		act(0);

		calculatedFillPercent = currentFillPercent;

		updateAllViews(0);
	}
}
