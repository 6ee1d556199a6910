/*
 * Builds a bottom-anchored offer card that offers removers in return for watching an ad, or lets
 * the player cancel. The constructor sizes the alert to its container and builds every view once;
 * updateView later swaps in the onCancel and onComplete callbacks carried by the alert info. The
 * watch button closes the alert and hands onComplete to the platform's ad request. The cancel
 * button and the back key both run onCancel. startWork and closeRequest report the alert's opening
 * and closing to UIStack under CrystalRemoversAlert, and applySafeArea lifts the card above the
 * bottom inset.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.mtg.model.MTGPlatform;

import java.util.Map;

import static com.torromex.common.ScaleHelper.scale;
import static com.torromex.common.ScaleHelper.scaleFont;

public class AlertFreeRemoversController extends AlertController implements ISafeAreaSlave {
	private SafeArea safeArea = SafeArea.NONE;

	private AssetManager assetManager;

	private Group infoCard;

	/**
	 * No-op defaults let the cancel and back paths run before updateView has supplied real
	 * callbacks.
	 */
	private Runnable onCancel = () -> {
	};
	private Runnable onComplete = () -> {
	};

	private Image watchIcon;
	private TintFixedSizeButton watchAdButton;
	private Group cancelButton;
	private Image icon;
	private Label title;
	private Label description;
	private Label watchAdLabel;

	public AlertFreeRemoversController(AlertContainerController container, AssetManager assets) {
		super(container);

		this.assetManager = assets;

		setSize(container.getWidth(), container.getHeight());

		createViews();
	}

	@Override
	public void applySafeArea(SafeArea safeArea) {
		this.safeArea = safeArea;

		// The card's bottom edge sits 20 scaled units above the bottom inset; for example, an
		// inset of 34 puts it at scale(20) + 34.
		infoCard.setPosition(getWidth() / 2, scale(20) + safeArea.bottom, Align.bottom);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	@Override
	public boolean onBackPressed() {
		// The cancel callback runs before the base class handles the back press, matching the
		// cancel button, which also notifies after closing.
		onCancel.run();
		return super.onBackPressed();
	}

	@Override
	protected void updateView() {
		Map<String, Object> info = getAlert().alertInfo;

		// Both entries are cast to Runnable, so a value of another type throws ClassCastException
		// here.
		onCancel = (Runnable) info.get(AlertInfo.onCancel.key);
		onComplete = (Runnable) info.get(AlertInfo.onComplete.key);
	}

	@Override
	protected void startWork() {
		super.startWork();
		UIStack.onOpen(UIStack.Controller.CrystalRemoversAlert);
	}

	@Override
	protected void closeRequest() {
		super.closeRequest();
		UIStack.closed(UIStack.Controller.CrystalRemoversAlert);
	}

	private void createViews() {
		Image shadow = new Image(TextureHelper.createPatch(assetManager,
				TextureHelper.SpritePack.ALERTS, "alert_offer_shadow"));
		shadow.setSize(getWidth(), getHeight());
		// The shadow is full-screen but its bottom edge starts scale(200) up, directly above the
		// black strip added next, which fills the lowest 200 scaled units.
		shadow.setPosition(getWidth() / 2, scale(200), Align.bottom);
		// libGDX reads the int as RGBA8888, so the shadow is tinted fully opaque.
		shadow.setColor(new Color(0x312c26ff));
		addActor(shadow);

		Image bottom = new Image(TextureHelper.fromColor(Color.BLACK));
		bottom.setSize(getWidth(), scale(200));
		bottom.setPosition(getWidth() / 2, 0, Align.bottom);
		addActor(bottom);

		infoCard = new Group();
		infoCard.setWidth(scale(280));
		infoCard.setHeight(scale(294));
		addActor(infoCard);

		Image background = new Image(TextureHelper.createPatch(assetManager,
				TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
		background.setFillParent(true);
		infoCard.addActor(background);

		icon = new Image(TextureHelper.findRegion(assetManager,
				TextureHelper.SpritePack.DEFAULT, "hammer_remover"));
		ScaleHelper.setSize(icon, 125, 125);
		// Positions inside the card are card-local; getTop() and getY(Align.top) equal the card
		// height here only because the card stays at (0,0) until the end of this method. Aligning
		// the icon's top 50 units above that edge makes it stick out above the card.
		icon.setPosition(infoCard.getWidth() / 2, infoCard.getTop() + scale(50), Align.top);
		infoCard.addActor(icon);

		title = new Label(LocalizationManager.get("MTG_GAME_OVER_CHANCE_TITLE"), new Label.LabelStyle(
				FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x2a2c2eff)));
		ScaleHelper.setFontScale(title, 25);
		// pack runs before wrapping is on, so the label keeps its single-line natural width and
		// wrapping then works within that width.
		title.pack();
		title.setWrap(true);
		title.setAlignment(Align.center);
		title.setPosition(infoCard.getWidth() / 2, infoCard.getY(Align.top) - scale(91), Align.top);
		infoCard.addActor(title);

		// The remover count is formatted in once at construction, so a later change in the
		// configuration does not update this text.
		description = new Label(LocalizationManager.format("MTG_GAME_OVER_CHANCE_SUBTITLE",
				GameConfiguration.getInstance().getRemoversAmount()), new Label.LabelStyle(
				FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0x4a4646ff)));
		ScaleHelper.setFontScale(description, 14);
		description.pack();
		description.setWrap(true);
		description.setAlignment(Align.center);
		description.setPosition(infoCard.getWidth() / 2, infoCard.getY(Align.top) - scale(129), Align.top);
		infoCard.addActor(description);

		// This uses the default SafeArea.NONE; applySafeArea repeats the placement once the real
		// insets are known.
		infoCard.setPosition(getWidth() / 2, scale(20) + safeArea.bottom, Align.bottom);

		createWatchButton();

		createCancelButton();
	}

	private void createWatchButton() {
		watchAdButton = new TintFixedSizeButton(new NinePatchDrawable(TextureHelper.createPatch(assetManager,
				TextureHelper.SpritePack.DEFAULT, "button_yellow")));
		watchAdButton.center();
		ScaleHelper.setSize(watchAdButton, 180, 45);

		watchIcon = new Image(TextureHelper.findRegion(assetManager,
				TextureHelper.SpritePack.DEFAULT, "watch_icon"));
		// The watch icon gets a fixed 22x16 scaled cell with 4 units of gap before the label.
		watchAdButton.add(watchIcon).size(scale(22), scale(16)).padRight(scale(4));

		Label.LabelStyle style = new Label.LabelStyle();
		style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
		style.fontColor = new Color(0x432a02ff);

		watchAdLabel = new Label(LocalizationManager.get("MTG_GAME_OVER_GET_ADS_BUTTON"), style);
		watchAdLabel.setFontScale(scaleFont(16));
		watchAdLabel.pack();
		watchAdButton.add(watchAdLabel);
		watchAdButton.pack();

		watchAdButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioHelper.playSound(SoundType.tap);

				// The alert closes before the ad is requested; onComplete is passed along to the
				// ad request.
				closeRequest();

				MTGPlatform.getInstance().getGameManager().requestAd(onComplete);
			}
		});
		infoCard.addActor(watchAdButton);
		// Card height minus 189 puts the button's top edge 189 scaled units below the card's top.
		watchAdButton.setPosition(infoCard.getWidth() / 2, infoCard.getHeight() - scale(189), Align.top);
	}

	private void createCancelButton() {
		cancelButton = new Group();
		infoCard.addActor(cancelButton);

		Label.LabelStyle style = new Label.LabelStyle();
		style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
		// The alpha byte 0x4d makes the cancel text translucent.
		style.fontColor = new Color(0x100b084d);

		Label label = new Label(LocalizationManager.get("MTG_GAME_CANCEL_BUTTON_TEXT"), style);
		label.setFontScale(scaleFont(16));
		label.pack();

		// An empty Group has zero size, so it takes the label's size here; otherwise the
		// Align.bottom centering below would not center the text.
		cancelButton.setSize(label.getWidth(), label.getHeight());

		cancelButton.setPosition(infoCard.getWidth() / 2, scale(24), Align.bottom);
		cancelButton.addActor(label);
		cancelButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioHelper.playSound(SoundType.tap);

				// As with the watch button, the alert closes first, and only then does the cancel
				// callback run.
				closeRequest();

				onCancel.run();
			}
		});
	}
}
