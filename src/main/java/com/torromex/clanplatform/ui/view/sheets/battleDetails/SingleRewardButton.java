/*
 * Builds a reward button whose background is a real Button with up, pressed and disabled looks,
 * with a caption, a currency sprite and a "+N" crystal reward label drawn on top. The constructor
 * builds everything once and keeps the overlay actors in fields so setDisabled can dim them along
 * with the button. The configured battle reward is halved when the event manager reports a Tie.
 */
package com.torromex.clanplatform.ui.view.sheets.battleDetails;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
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
import com.torromex.clanplatform.ui.model.events.EventManager;
import com.torromex.clanplatform.ui.utils.TextureUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SingleRewardButton extends Group
{
	/**
	 * Design sizes, scaled by scaleHelper.setSize in the constructor.
	 */
	public static final float HEIGHT = 88;
	public static final float WIDTH = 240;
	
	
	private Button rewardButton;
	private Label buttonLabel;
	private Image currency;
	private Label rewardLabel;
	
	private IScaleHelper scaleHelper;
	private ITextureHelper textureHelper;
	private FontManager fontManager;
	private IL10nHelper l10nHelper;
	
	public SingleRewardButton()
	{
		ResourceManager rm = ClansCore.getInstance().getResourceManager();
		scaleHelper = rm.getHelperProvider().getScaleHelper();
		textureHelper = rm.getHelperProvider().getTextureHelper();
		fontManager = rm.getFontManager();
		l10nHelper = rm.getHelperProvider().getL10nHelper();
		scaleHelper.setSize(this, WIDTH, HEIGHT);
		
		createViews();
	}
	
	private void createViews()
	{
		TextureAtlas atlas = textureHelper.getDefaultAtlas();
		
		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		NinePatchDrawable drawable = new NinePatchDrawable(atlas.createPatch("square_button_bg"));
		buttonStyle.up = drawable;
		// The pressed look is a tinted copy of the normal nine-patch, so both share the same
		// artwork.
		buttonStyle.down = TextureUtils.tintForButtonDownState(drawable);
		buttonStyle.disabled = new NinePatchDrawable(atlas.createPatch("inactive_button_bg"));
		
		rewardButton = new Button(buttonStyle);
		rewardButton.setSize(getWidth(), getHeight());
		// Since the button is as wide as the group, centring its bottom edge at width/2 puts its
		// left edge at x = 0.
		rewardButton.setPosition(getWidth()/2, 0, Align.bottom);
		addActor(rewardButton);
		
		Label.LabelStyle buttonLabelStyle = new Label.LabelStyle(
				fontManager.get(FontManager.Font.MuseoSansCyrl_900),
				new Color(0x382e28ff));
		
		buttonLabel = new Label(l10nHelper.get("CLANS_LEAGUE_TAKE_REWARD_BUTTON"), buttonLabelStyle);
		
		buttonLabel.setFontScale(scaleHelper.scaleFont(12.0f));
		buttonLabel.pack();
		buttonLabel.setPosition(rewardButton.getRight() - scaleHelper.scale(28), getHeight() - scaleHelper.scale(27), Align.topRight);
		// The overlays are added after the button and so drawn above it; making them untouchable
		// lets taps reach the button underneath.
		buttonLabel.setTouchable(Touchable.disabled);
		addActor(buttonLabel);
		
		// The texture path depends on the scale folder; AssetManager.get throws if that texture
		// has not been loaded.
		Texture texture = ClansCore.getInstance().getAssetManager().get(TextureUtils.getBigCurrencySpritePath(scaleHelper.getFolderName()));
		currency = new Image(texture);
		
		currency.setPosition(rewardButton.getX() + scaleHelper.scale(28), getHeight() - scaleHelper.scale(18), Align.topLeft);
		addActor(currency);
		
		Label.LabelStyle rewardLabelStyle = new Label.LabelStyle(
				fontManager.get(FontManager.Font.MuseoSansCyrl_900),
				Color.WHITE);
		
		BigDecimal reward = ClansConfiguration.getInstance().getCrystalsRewardForBattle();
		// A missing configuration value is shown as "+0".
		if(reward == null) reward = BigDecimal.ZERO;
		if(ClansCore.getInstance().getEventManager().getState() == EventManager.EventState.Tie)
		{
			// divide keeps the reward's own scale and rounds half up, so 15 becomes 8 and 10
			// becomes 5, while 15.0 would become 7.5.
			reward = reward.divide(BigDecimal.valueOf(2), RoundingMode.HALF_UP);
		}
		
		// toBigIntegerExact throws ArithmeticException for any fractional result, such as the 7.5
		// above.
		rewardLabel = new Label(String.format("+%s", reward.toBigIntegerExact().toString()), rewardLabelStyle);
		rewardLabel.setFontScale(scaleHelper.scaleFont(18));
		rewardLabel.pack();
		rewardLabel.setPosition(currency.getRight() + scaleHelper.scale(4), currency.getY(Align.center), Align.left);
		rewardLabel.setTouchable(Touchable.disabled);
		addActor(rewardLabel);
	}
	
	/**
	 * Besides switching the button to its disabled drawable, sets the overlays' alpha to 0.8, or
	 * back to 1 when enabling. This writes the alpha straight onto each actor's colour, replacing
	 * any alpha set there before.
	 */
	public void setDisabled(boolean disabled)
	{
		if(disabled)
		{
			rewardButton.setDisabled(true);
			buttonLabel.getColor().a = 0.8f;
			rewardLabel.getColor().a = 0.8f;
			currency.getColor().a = 0.8f;
			
		}
		else
		{
			rewardButton.setDisabled(false);
			buttonLabel.getColor().a = 1f;
			rewardLabel.getColor().a = 1f;
			currency.getColor().a = 1f;
		}
	}
}
