package com.torromex.clanplatform.ui.view.sheets.battleDetails;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.utils.TextureUtils;

/**
 * A button for taking a reward.
 */
public class ChestRewardButton extends Group {
	/**
	 * Width of the button.
	 */
	public static final float WIDTH = 240;
	/**
	 * Height of the button.
	 */
	public static final float HEIGHT = 88;
	/**
	 * The reward button itself.
	 */
	private Button rewardButton;
	/**
	 * A label over the button.
	 */
	private Label buttonLabel;
	/**
	 * An instance of {@link IScaleHelper}.
	 */
	private IScaleHelper scaleHelper;
	/**
	 * An instance of {@link ITextureHelper}.
	 */
	private ITextureHelper textureHelper;
	/**
	 * An instance of {@link FontManager}.
	 */
	private FontManager fontManager;
	/**
	 * An instance of {@link IL10nHelper}.
	 */
	private IL10nHelper l10nHelper;

	/**
	 * Creates the button.
	 */
	public ChestRewardButton (){
		ResourceManager resourceManager = ClansCore.getInstance().getResourceManager();
		scaleHelper = resourceManager.getHelperProvider().getScaleHelper();
		textureHelper = resourceManager.getHelperProvider().getTextureHelper();
		fontManager = resourceManager.getFontManager();
		l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
		// The size is set before createViews, because the inner button and label are laid out from
		// getWidth and getHeight.
		scaleHelper.setSize(this, WIDTH, HEIGHT);
		createViews();
	}

	/**
	 * Creates views for this view.
	 */
	private void createViews() {
		TextureAtlas defaultAtlas = textureHelper.getDefaultAtlas();

		Button.ButtonStyle rewardButtonStyle = new Button.ButtonStyle();
		NinePatchDrawable greenButtonUpBg = new NinePatchDrawable(defaultAtlas.createPatch("square_button_bg"));
		rewardButtonStyle.up = greenButtonUpBg;
		// The pressed state is a tinted variant of the up patch, so both stay visually matched.
		rewardButtonStyle.down = TextureUtils.tintForButtonDownState(greenButtonUpBg);
		rewardButtonStyle.disabled = new NinePatchDrawable(defaultAtlas.createPatch("inactive_button_bg"));

		rewardButton = new Button(rewardButtonStyle);
		rewardButton.setSize(getWidth(), getHeight());
		// The bottom-centre anchor at half the width puts the full-size button exactly over this
		// group.
		rewardButton.setPosition(getWidth()/2, 0, Align.bottom);
		addActor(rewardButton);

		Label.LabelStyle rewardLabelStyle = new Label.LabelStyle(
				fontManager.get(FontManager.Font.MuseoSansCyrl_900),
				new Color(0x382E28FF)
		);

		buttonLabel = new Label(l10nHelper.get("CLANS_LEAGUE_TAKE_REWARD_BUTTON"), rewardLabelStyle);
		// The font is scaled before pack, so the packed size matches the rendered text.
		buttonLabel.setFontScale(scaleHelper.scaleFont(18));
		buttonLabel.pack();
		// The label sits 8 scaled units above the vertical centre instead of exactly centred.
		buttonLabel.setPosition(getWidth()/2,  getHeight()/2 + scaleHelper.scale(8), Align.center);
		// Without this, the label would catch taps meant for the button underneath.
		buttonLabel.setTouchable(Touchable.disabled);
		addActor(buttonLabel);
	}

	/**
	 * Change status of this button.
	 * @param disabled Will disable the button if <code>true</code> and will enable otherwise.
	 */
	public void setDisabled(boolean disabled) {
		// The label is only dimmed by alpha, so its hue is the same in both states.
		if (disabled) {
			rewardButton.setDisabled(true);
			buttonLabel.getColor().a = .8f;
		} else {
			rewardButton.setDisabled(false);
			buttonLabel.getColor().a = 1f;
		}
	}
}
