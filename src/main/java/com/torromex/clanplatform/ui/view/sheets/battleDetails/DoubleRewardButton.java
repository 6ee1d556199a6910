/*
 * Builds a fixed-size reward tile: a nine-patch background, a localized "take reward" caption near
 * the top right, a big currency sprite near the top left, and a "+N" label showing the configured
 * crystal reward for a battle. Every child is created once in the constructor, and nothing in the
 * class changes them afterwards. The background is a plain Image, so the tile has no button states
 * of its own.
 */
package com.torromex.clanplatform.ui.view.sheets.battleDetails;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.clanplatform.ui.utils.TextureUtils;

import java.math.BigDecimal;

public class DoubleRewardButton extends Group
{
	/**
	 * Design sizes, scaled by scaleHelper.setSize in the constructor.
	 */
	public static final float HEIGHT = 86;
	public static final float WIDTH = 200;
	
	private BigDecimal coinsReward;
	private BigDecimal crystalReward;
	
	private IScaleHelper scaleHelper;
	private ITextureHelper textureHelper;
	private FontManager fontManager;
	private IL10nHelper l10nHelper;
	
	public DoubleRewardButton()
	{
		ResourceManager rm = ClansCore.getInstance().getResourceManager();
		scaleHelper = rm.getHelperProvider().getScaleHelper();
		textureHelper = rm.getHelperProvider().getTextureHelper();
		fontManager = rm.getFontManager();
		l10nHelper = rm.getHelperProvider().getL10nHelper();
		// Set before createViews, which sizes the background from getWidth and getHeight.
		scaleHelper.setSize(this, WIDTH, HEIGHT);
		
		createViews();
	}
	
	private void createViews()
	{
		NinePatchDrawable bg = new NinePatchDrawable(textureHelper.getDefaultAtlas().createPatch("square_button_bg"));
		Image bgImage = new Image(bg);
		bgImage.setSize(getWidth(), getHeight());
		bgImage.setPosition(0, 0);
		addActor(bgImage);
		
		
		Label.LabelStyle buttonLabelStyle = new Label.LabelStyle(
				fontManager.get(FontManager.Font.MuseoSansCyrl_900),
				new Color(0x382e28ff));
		
		Label buttonLabel = new Label(l10nHelper.get("CLANS_LEAGUE_TAKE_REWARD_BUTTON"), buttonLabelStyle);
		
		buttonLabel.setFontScale(scaleHelper.scaleFont(12.0f));
		buttonLabel.pack();
		// Anchors the caption's top-right corner 28 scaled units in from the right edge and 27
		// down from the top.
		buttonLabel.setPosition(bgImage.getRight() - scaleHelper.scale(28), getHeight() - scaleHelper.scale(27), Align.topRight);
		// Keeps the caption from catching touches meant for the tile.
		buttonLabel.setTouchable(Touchable.disabled);
		addActor(buttonLabel);
		
		// The texture path depends on the scale folder; AssetManager.get throws if that texture
		// has not been loaded.
		Texture texture = ClansCore.getInstance().getAssetManager().get(TextureUtils.getBigCurrencySpritePath(scaleHelper.getFolderName()));
		Image currencyImage = new Image(texture);
		
		// Anchors the sprite's top-left corner 28 scaled units in and 18 down from the top.
		currencyImage.setPosition(bgImage.getX() + scaleHelper.scale(28), getHeight() - scaleHelper.scale(18), Align.topLeft);
		addActor(currencyImage);
		
		Label.LabelStyle rewardLabelStyle = new Label.LabelStyle(
				fontManager.get(FontManager.Font.MuseoSansCyrl_900),
				Color.WHITE);
		
		BigDecimal reward = ClansConfiguration.getInstance().getCrystalsRewardForBattle();
		// A missing configuration value is shown as "+0".
		if(reward == null) reward = BigDecimal.ZERO;
		
		// toBigIntegerExact throws ArithmeticException when the reward has a fractional part, for
		// example 12.5, while 12.00 prints as "+12".
		Label rewardLabel = new Label(String.format("+%s", reward.toBigIntegerExact().toString()), rewardLabelStyle);
		rewardLabel.setFontScale(scaleHelper.scaleFont(18));
		rewardLabel.pack();
		// Placed 4 scaled units right of the sprite and centred on its vertical middle.
		rewardLabel.setPosition(currencyImage.getRight() + scaleHelper.scale(4), currencyImage.getY(Align.center), Align.left);
		rewardLabel.setTouchable(Touchable.disabled);
		addActor(rewardLabel);
	}
}
