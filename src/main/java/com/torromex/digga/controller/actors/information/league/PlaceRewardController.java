/*
 * Builds a fixed-height league reward strip: a ninepatch background filling the group, a grab
 * button whose left edge sits at the horizontal center, a message label to the button's left, and
 * below that label a coin icon with the letter-formatted reward amount to its left. Each piece is
 * positioned from the one built before it, so the creation order in createViews must be kept. The
 * button is refreshed every frame from act and again right after a click. When the friends manager
 * reports no reward available, the button is disabled and shows a countdown from the app timer's
 * current time to the next reward time; otherwise it is enabled with the localized take-reward
 * text.
 */
package com.torromex.digga.controller.actors.information.league;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.friends.FriendsManager;
import com.torromex.digga.model.localization.LocalizationManager;

public class PlaceRewardController extends Group {
	private TextureAtlas atlas;
	private AssetManager assetManager;
	
	private Label messageLabel;
	private TextButton grabRewardButton;
	
	private FriendsManager friendsManager;
	private IAppTimer appTimer;
	
	public PlaceRewardController(AssetManager assetManager) {
		// Full game width, 60 scaled units high; the button and background are laid out against
		// this size, so it must be set before createViews.
		this.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(60));
		
		this.assetManager = assetManager;
		// The sprite pack must already be loaded in the asset manager, since AssetManager.get
		// fails for assets that are not loaded.
		atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
		friendsManager = CoreManager.getInstance().getFriendsManager();
		appTimer = CoreManager.getInstance().getAppTimer();
		
		// Runs last because the view builders read atlas, friendsManager and appTimer.
		createViews();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// Polling every frame keeps the countdown text ticking and re-enables the button as soon
		// as the reward becomes available, without any callback from the friends manager.
		checkGrabButtonState();
	}
	
	private void onButtonClick() {
		// Listeners added to a scene2d button still receive clicks while it is disabled, so this
		// check keeps a click on the countdown from reaching the grab request.
		if (grabRewardButton.isDisabled())
			return;
		
		friendsManager.tryToGrabLeagueReward();
		
		// Refreshes at once so the button switches to its waiting state in the same frame as the
		// grab, instead of waiting for the next act.
		checkGrabButtonState();
	}
	
	private void checkGrabButtonState() {
		if (!friendsManager.isAvailableLeagueReward()) {
			grabRewardButton.setDisabled(true);
			
			long nextRewardTime = friendsManager.getNextLeagueRewardTime();
			
			// The countdown is recomputed on each call, so the shown time shrinks frame by frame
			// until the reward becomes available.
			grabRewardButton.setText(DateUtils.diffFromTo(appTimer.getActualTime(), nextRewardTime).toHMSString());
			grabRewardButton.getLabel().setColor(new Color(0x3B352FFF));
		} else {
			grabRewardButton.setDisabled(false);
			grabRewardButton.setText(LocalizationManager.get("CLANS_LEAGUE_TAKE_REWARD_BUTTON"));
			// Reset to white because the dark tint set in the waiting branch otherwise stays on
			// the label.
			grabRewardButton.getLabel().setColor(Color.WHITE);
		}
	}
	
	private void createViews() {
		createBackground();
		
		//button over background
		createButton();
		
		// Must follow createButton because the message label is placed from the button's position,
		// and createRewardValue in turn reads messageLabel.
		createRewardInfo();
		
		createRewardValue();
	}
	
	private void createRewardValue() {
		//reward icon
		Image rewardIcon = new Image(atlas.findRegion("icon_coin_small"));
		ScaleHelper.setSize(rewardIcon, 19, 19);
		// The icon's top-right corner is at the label's right edge, 4 scaled units below the
		// label's bottom, so the icon sits under the right end of the message.
		rewardIcon.setPosition(messageLabel.getRight(), messageLabel.getY() - ScaleHelper.scale(4), Align.topRight);
		this.addActor(rewardIcon);
		
		//reward value
		final float LABEL_FONT_SCALE = 15;
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
		labelStyle.fontColor = Color.WHITE;
		
		Label rewardValue = new Label(null, labelStyle);
		rewardValue.setFontScale(ScaleHelper.scaleFont(LABEL_FONT_SCALE));
		// Read once at construction; nothing in this class updates the shown amount afterwards.
		rewardValue.setText(CurrencyHelper.getLetterFormattedAmount(friendsManager.getLeagueRewardValue()));
		rewardValue.pack();
		rewardValue.setAlignment(Align.right);
		// Right edge 4 scaled units left of the icon, centered vertically on the icon.
		rewardValue.setPosition(rewardIcon.getX() - ScaleHelper.scale(4), rewardIcon.getY(Align.center), Align.right);
		this.addActor(rewardValue);
	}
	
	private void createRewardInfo() {
		float labelFontScale = 10;
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
		labelStyle.fontColor = new Color(0xA6867CFF);
		
		messageLabel = new Label(LocalizationManager.get("CLANS_LEAGUE_REWARD_TEXT"), labelStyle);
		messageLabel.setFontScale(ScaleHelper.scaleFont(labelFontScale));
		messageLabel.pack();
		// The label's top-right corner is 8 scaled units left of the button and level with the
		// button's top, so the text grows leftward away from it.
		messageLabel.setPosition(grabRewardButton.getX() - ScaleHelper.scale(8), grabRewardButton.getTop(), Align.topRight);
		this.addActor(messageLabel);
	}
	
	private void createButton() {
		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		textButtonStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
		textButtonStyle.fontColor = Color.WHITE;
		textButtonStyle.disabledFontColor = new Color(0xCBCBCBFF);
		
		//up
		NinePatch activePatch = new NinePatch(atlas.findRegion("button_middle_active"), 25, 25, 0, 0);
		// Both patches are scaled against the same 57-unit target, so the enabled and disabled
		// looks keep matching corner sizes.
		float activePatchScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), activePatch.getTotalHeight());
		activePatch.scale(activePatchScale, activePatchScale);
		textButtonStyle.up = new NinePatchDrawable(activePatch);
		
		//disabled
		NinePatch inactivePatch = new NinePatch(atlas.findRegion("button_daily_bonus_inactive"), 25, 25, 0, 0);
		float inActivePatchScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), inactivePatch.getTotalHeight());
		inactivePatch.scale(inActivePatchScale, inActivePatchScale);
		textButtonStyle.disabled = new NinePatchDrawable(inactivePatch);
		
		grabRewardButton = new TextButton(null, textButtonStyle);
		grabRewardButton.getLabel().setFontScale(ScaleHelper.scaleFont(12));
		grabRewardButton.getLabel().pack();
		grabRewardButton.setText(LocalizationManager.get("CLANS_LEAGUE_TAKE_REWARD_BUTTON"));
		grabRewardButton.pack();
		ScaleHelper.setActorScaledHeight(grabRewardButton, 40);
		// At least 130 scaled units wide; longer localized text widens the button beyond that.
		grabRewardButton.setWidth(Math.max(grabRewardButton.getWidth(), ScaleHelper.scale(130)));
		// Left edge at the group's horizontal center, vertically centered, leaving the left half
		// for the message and reward.
		grabRewardButton.setPosition(getWidth() / 2f, getHeight() / 2f, Align.left);
		grabRewardButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				onButtonClick();
			}
		});
		this.addActor(grabRewardButton);
		
		// Sets the real enabled or disabled state before the first act, so the first frame never
		// shows the take text while no reward is available.
		checkGrabButtonState();
	}
	
	private void createBackground() {
		TextureAtlas menuAtlas = (TextureAtlas) assetManager.get(TextureHelper.getDefaultSpritePackPath());
		// The top and bottom 76 pixels stay fixed and the middle band stretches to fill the
		// group's height.
		NinePatch patch = new NinePatch(menuAtlas.findRegion("about_tournament_bg"), 0, 0, 76, 76);
		float patchScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(77), patch.getTotalHeight());
		patch.scale(patchScale, patchScale);
		Image background = new Image(patch);
		background.setFillParent(true);
		this.addActor(background);
	}
}
