package com.torromex.clanplatform.ui.view.sheets.battleDetails;

import com.badlogic.gdx.graphics.Color;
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
import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.events.EventManager;

/**
 * A button for events which haven't started.
 */
public class LockedButton extends Group {
	/**
	 * Width of the button.
	 */
	public static final float WIDTH = 216;
	/**
	 * Height of the button.
	 */
	public static final float HEIGHT = 64;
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
	 * An instance of {@link ITimeAntiCheat}.
	 */
	private ITimeAntiCheat antiCheat;
	/**
	 * An instance of {@link EventManager}.
	 */
	private EventManager eventManager;

	/**
	 * Creates the button.
	 */
	public LockedButton (){
		ResourceManager resourceManager = ClansCore.getInstance().getResourceManager();
		scaleHelper = resourceManager.getHelperProvider().getScaleHelper();
		textureHelper = resourceManager.getHelperProvider().getTextureHelper();
		fontManager = resourceManager.getFontManager();
		l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
		antiCheat = resourceManager.getTimeAntiCheat();
		eventManager = ClansCore.getInstance().getEventManager();
		// The size is set before createViews, because the background and label fill getWidth and
		// getHeight.
		scaleHelper.setSize(this, WIDTH, HEIGHT);
		createViews();
	}

	/**
	 * Creates views for this view.
	 */
	private void createViews(){
		NinePatchDrawable rewardBackground = new NinePatchDrawable(textureHelper
				.getDefaultAtlas()
				.createPatch("disabled_event_reward_bg")
		);

		Image background = new Image(rewardBackground);
		background.setSize(getWidth(), getHeight());
		addActor(background);
		Label.LabelStyle rewardLabelStyle = new Label.LabelStyle(
				fontManager.get(FontManager.Font.MuseoSansCyrl_900),
				new Color(0x382E28FF)
		);

		buttonLabel = new Label(
				l10nHelper.get("CLANS_BATTLE_EVENT_WAITING_BUTTON").toUpperCase(),
				rewardLabelStyle
		);

        // The text is centred and wrapped, so a long localised string breaks into lines inside the
        // button.
        buttonLabel.setAlignment(Align.center, Align.center);
        buttonLabel.setWrap(true);

		buttonLabel.setFontScale(scaleHelper.scaleFont(12));

		// Setting the width before pack gives the wrapped text its wrap width. Pack then shrinks
		// the label to its text.
		buttonLabel.setSize(getWidth(), getHeight());
		buttonLabel.pack();

		// The label is restored to full size so the centred alignment centres the text within the
		// whole button, not a packed box at the corner.
		buttonLabel.setSize(getWidth(), getHeight());

		// The label is display only and does not take input.
		buttonLabel.setTouchable(Touchable.disabled);
		addActor(buttonLabel);
	}
}
