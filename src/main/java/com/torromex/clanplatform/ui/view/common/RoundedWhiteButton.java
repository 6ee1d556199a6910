/*
 * Builds a white rounded button with the same layout and disabled behaviour as the green one: a
 * 62-unit nine-patch face, a 38-unit inactive plate shown instead of it when disabled, and a
 * centred label. getLabel and getButtonYCenter let subclasses hide the text and centre their own
 * content on the face, as ButtonWithActor does.
 */
package com.torromex.clanplatform.ui.view.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class RoundedWhiteButton extends Group implements Disableable {
	private static final Color ACTIVE_TEXT_COLOR = new Color(0x404951FF);
	private static final Color INACTIVE_TEXT_COLOR = new Color(0x282A2C9F);

	private Image activeButton;
	private Image inactiveButton;
	private Label label;

	private boolean disabled;

	private IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();

	public RoundedWhiteButton(String text, float width) {
		createViews(text, width);
	}

	protected float getButtonYCenter() {
		// In unscaled units the inactive plate spans 60 down to 22, so its centre of 41 equals 31
		// + 10.
		return getHeight() / 2 + scaleHelper.scale(10);
	}

	protected Label getLabel() {
		// Subclasses may hide or restyle the label; setDisabled still recolours it through update.
		return label;
	}

	private void createViews(String text, float width) {
		TextureAtlas atlas = ClansCore.getInstance()
				.getResourceManager()
				.getHelperProvider()
				.getTextureHelper()
				.getDefaultAtlas();

		NinePatch ninePatch = atlas.createPatch("rounded_white_button_bg");
		// Patch borders are scaled by scale(1) / getScale() so the corners keep their proportions
		// at any scale.
		ninePatch.scale(scaleHelper.scale(1) / scaleHelper.getScale(),
				scaleHelper.scale(1) / scaleHelper.getScale());

		activeButton = new Image(ninePatch);
		activeButton.setSize(width, scaleHelper.scale(62));

		addActor(activeButton);

		Label.LabelStyle labelStyle = new Label.LabelStyle(
				ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900),
				Color.WHITE);

		label = new Label(text, labelStyle);
		label.setFontScale(scaleHelper.scaleFont(12f));
		label.setAlignment(Align.center);
		label.layout();
		// Starts in the enabled colour, which matches disabled being false.
		label.setColor(ACTIVE_TEXT_COLOR);

		label.pack();
		setSize(activeButton.getWidth(), activeButton.getHeight());

		NinePatch inactiveNinePatch = atlas.createPatch("inactive_btn");
		inactiveNinePatch.scale(scaleHelper.scale(1) / scaleHelper.getScale(),
				scaleHelper.scale(1) / scaleHelper.getScale());


		NinePatchDrawable inactiveNinePatchDrawable = new NinePatchDrawable(inactiveNinePatch).tint(Color.BLACK);
		inactiveButton = new Image(inactiveNinePatchDrawable);
		inactiveButton.setSize(width - scaleHelper.scale(16), scaleHelper.scale(38));
		// This needs the group size set above, since the plate is centred on getWidth() and hung
		// from getHeight().
		inactiveButton.setPosition(getWidth() / 2, getHeight() - scaleHelper.scale(2), Align.top);
		inactiveButton.setVisible(false);

		label.setPosition(getWidth() / 2, activeButton.getTop() - scaleHelper.scale(14), Align.top);

		addActor(inactiveButton);
		addActor(activeButton);
		// The label goes last so it is drawn above whichever background is visible.
		addActor(label);
	}


	@Override
	public boolean isDisabled() {
		return disabled;
	}

	@Override
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		update();

		if (disabled) {
			// With touch off, hits pass through to whatever lies beneath the button.
			setTouchable(Touchable.disabled);
		}else {
			setTouchable(Touchable.enabled);
		}
	}

	private void update() {
		inactiveButton.setVisible(disabled);
		// Only one of the two backgrounds shows at a time.
		activeButton.setVisible(!disabled);

		label.setColor(disabled ? INACTIVE_TEXT_COLOR : ACTIVE_TEXT_COLOR);
	}
}
