/*
 * Full-screen alert offering a rocket launch in return for watching an advertisement: a dimmed
 * background, a close button kept clear of the safe area, the rocket animation, a title banner, a
 * description and a video button. A tap on the video button waits one second, starts the launch
 * animation and asks the rocket manager for an ad spin while the global loader lists this
 * controller as a requester. Success opens the rocket roulette alert and closes this one; failure
 * or rejection restores the idle rocket and the button. Closing by button or back press unblocks
 * the rocket feeder in the game state.
 */
package com.torromex.digga.controller.actors.alerts.rocket;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintButton;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.rocket.RocketSpine;
import com.torromex.fortune.model.FailDelegate;
import com.torromex.utils.delegates.Action;

public class AlertRocketController extends AlertController implements ISafeAreaSlave {

	private RocketSpine rocket;
	private TintButton button;
	private Button closeButton;
	
	public AlertRocketController(AlertContainerController parentController,
								 AssetManager assetManager) {
		super(parentController);
		
		// Sized to the whole game area rather than the parent container.
		setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());
		TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
		TextureAtlas alertAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath(), TextureAtlas.class);

		Image bg = new Image(TextureHelper.fromColor(0x312C26F2));
		bg.setFillParent(true);
		addActor(bg);

		// The close button starts 10 scaled units from the top-left corner; applySafeArea later
		// shifts it inward.
		closeButton = new TintFixedSizeButton(new TextureRegionDrawable(atlas.findRegion("navigation_button_close")));
		ScaleHelper.setSize(closeButton, 55, 55);
		closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10),
				Align.topLeft);
		closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				AudioHelper.playSound(SoundType.tap);
				// The feeder is unblocked before closeRequest, the same step onBackPressed
				// performs on the other close path.
				CoreManager.getInstance().getGameManager().getState().getRocketFeeder().setBlocked(false);
				closeRequest();
			}
		});
		addActor(closeButton);
		
		// The rocket must exist before updateRocket, which also adds it; button is still null
		// here, so the first call skips the button branch.
		rocket = new RocketSpine(assetManager);
		updateRocket();
		createTitle(assetManager);
		createDescription();
		createButton(assetManager, alertAtlas);

		UIStack.onOpen(UIStack.Controller.FortuneWheelScreen);
	}

	@Override
	public void applySafeArea(SafeArea area) {
		// Inset by the left and top safe-area margins, keeping the same 10-unit gap from the
		// usable edge.
		closeButton.setPosition(ScaleHelper.scale(10) + area.left, getHeight() - ScaleHelper.scale(10) - area.top,
				Align.topLeft);
	}

	@Override
	protected void updateView() {

	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public boolean onBackPressed() {
		// Back closes the alert as the close button does, so the rocket feeder is unblocked too.
		CoreManager.getInstance().getGameManager().getState().getRocketFeeder().setBlocked(false);
		return super.onBackPressed();
	}

	@Override
	protected void closeRequest() {
		super.closeRequest();
		UIStack.controllerClosed();
	}

	private void updateRocket() {
		// Also serves as the reset after a failed or rejected spin: back to the idle alert
		// animation, with the button that the tap hid and disabled made usable again.
		rocket.setScale(0.67f);
		rocket.setPosition(getWidth() / 2, (getHeight() / 2) + ScaleHelper.scale(90), Align.bottom);
		rocket.setAnimation(RocketSpine.Kind.ALERT);
		if(button != null) {
            button.setVisible(true);
            button.setTouchable(Touchable.enabled);
        }
        // Adding an actor that is already in this group moves it to the end of the children, so on
        // later calls the rocket draws above the title, description and button.
        addActor(rocket);
	}
	/**
	 * Creates title view without using Scene2d Table/Cell structure
	 */
	private void createTitle(AssetManager assetManager) {
		final Group titleGroup = new Group();
		// The banner starts 167 by 68 scaled units, bottom edge 158 units up, centred
		// horizontally.
		ScaleHelper.setSize(titleGroup, 167, 68);
		titleGroup.setPosition(
				getWidth() / 2, ScaleHelper.scale(158), Align.bottom);

		final NinePatch rectangle44 = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r2");
		final Image rectangle = new Image(rectangle44);
		rectangle.setColor(new Color(0xE74D4CFF));
		// The red strip fills the bottom 35 units of the banner; the subtitle is centred in it and
		// the title sits above it.
		rectangle.setSize(titleGroup.getWidth(), ScaleHelper.scale(35));
		titleGroup.addActor(rectangle);

		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
		labelStyle.fontColor = new Color(Color.WHITE);

		final Label textLabel1 = new Label(LocalizationManager.get("ALERT_ROCKET_TITLE"), labelStyle);
		// A fixed 28-unit height lets the title be placed with its centre half that height below
		// the banner's top.
		textLabel1.setHeight(ScaleHelper.scale(28));
		textLabel1.setAlignment(Align.center);
		textLabel1.setFontScale(ScaleHelper.scaleFont(25));

		final Label textLabel2 = new Label(LocalizationManager.get("ALERT_ROCKET_SUBTITLE"), labelStyle);
		textLabel2.setAlignment(Align.center);
		textLabel2.setFontScale(ScaleHelper.scaleFont(25));

		// Widens the banner by 15 scaled units per character beyond 10 in the subtitle; a
		// 14-character subtitle gives 167 + 4 * 15 = 227 units. Only the character count is used,
		// not measured glyph widths.
		if(textLabel2.getText().length > 10){
			titleGroup.setWidth(titleGroup.getWidth() + ScaleHelper.scale((textLabel2.getText().length - 10)*15));
			// Re-centres the widened banner on the alert and stretches the red strip to the new
			// width from its left edge.
			titleGroup.setX(getWidth() / 2, Align.center);
			rectangle.setWidth(titleGroup.getWidth());
			rectangle.setX(0, Align.left);
		}
		// Positions are computed after any widening so both labels centre on the final banner
		// width.
		textLabel1.setPosition(titleGroup.getWidth() / 2, titleGroup.getHeight() - textLabel1.getHeight() / 2, Align.center);
		textLabel2.setPosition(rectangle.getWidth() / 2, rectangle.getHeight() / 2, Align.center);

		titleGroup.addActor(textLabel1);
		titleGroup.addActor(textLabel2);
		addActor(titleGroup);
	}
	private void createDescription() {
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
		labelStyle.fontColor = new Color(0xBDB4ACFF);

		final Label descriptionLabel2 = new Label(LocalizationManager.get("ALERT_ROCKET_DESCRIPTION"), labelStyle);
		// The bottom edge is anchored 95 scaled units up, between the banner and the video button.
		descriptionLabel2.setPosition(getWidth() / 2, ScaleHelper.scale(95), Align.bottom);
		descriptionLabel2.setFontScale(ScaleHelper.scaleFont(14));
		descriptionLabel2.setAlignment(Align.center);

		addActor(descriptionLabel2);
	}
	private void createButton(AssetManager assetManager, TextureAtlas alertAtlas) {

		final NinePatch button50 = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_active_v2");
		button = new TintButton(new NinePatchDrawable(button50));
		// Button is a scene2d Table, so center() and add(icon) put the video icon in a centred
		// cell.
		button.center();

		Image icon = new Image(alertAtlas.findRegion("chest_video_icon"));
		button.add(icon);
		button.setSize(ScaleHelper.scale(180), ScaleHelper.scale(45));
		icon.setSize(ScaleHelper.scale(26), ScaleHelper.scale(20));
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioHelper.playSound(SoundType.tap);

				// Disabling touch blocks repeat taps during the one-second wait and the ad
				// request; only updateRocket turns it back on.
				button.setTouchable(Touchable.disabled);
				// The one-second delay comes before the launch animation and the ad request start.
				Timer.schedule(new Timer.Task() {
					@Override
					public void run() {
						rocket.setAnimation(RocketSpine.Kind.START);
						spinForAdvertisement(result -> {
                                // The roulette alert is requested before this alert closes.
                                CoreManager.getInstance().getAlertManager().showRocketRouletteAlert();
                                closeRequest();
                        }, (code, message) -> {
                            // Failure and rejection are handled alike: the code and message are
                            // ignored and the idle state is restored.
                            updateRocket();
                        }, (code, message) -> {
                            updateRocket();
                        });
						button.setVisible(false);
					}
				}, 1f);
			}
		});
		button.setPosition(getWidth() / 2, ScaleHelper.scale(30), Align.bottom);
		addActor(button);
	}

	private void spinForAdvertisement(final Action onSuccess, FailDelegate onFail, FailDelegate rejected){
		// Each of the three outcome callbacks below removes this requester before calling the
		// caller's handler, so the loader is released whatever the result; each handler may be
		// null.
		Loader.getInstance().addRequester(this);
		CoreManager.getInstance().getRocketManager().spinForAdvertisement(
				result -> {
					Loader.getInstance().removeRequester(this);
					if(onSuccess != null) onSuccess.invoke(null);
				}, (code, message) -> {
					Loader.getInstance().removeRequester(this);
					if(onFail != null) onFail.invoke(code, message);
				}, (code, message) -> {
					Loader.getInstance().removeRequester(this);
					if(rejected != null) rejected.invoke(code, message);
				});
	}
}
