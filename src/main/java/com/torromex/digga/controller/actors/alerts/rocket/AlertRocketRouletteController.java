/*
 * Shows the rocket roulette alert: a full-screen dark backdrop, then a wheel that starts spinning
 * toward an outcome drawn from the rocket manager as soon as it is built, then a rocket animation
 * once the wheel stops. The wheel reports through WheelListener. The spin start blocks closing,
 * and the spin finish swaps the wheel for the rocket and schedules close. close hands the outcome
 * to the game manager while the Loader is held. Only that manager's completion callback lifts the
 * block and performs the real close, which also pops the UI stack entry pushed in the constructor.
 */
package com.torromex.digga.controller.actors.alerts.rocket;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.rocket.RocketRouletteOutcome;
import com.torromex.digga.view.rocket.RocketSpine;

public class AlertRocketRouletteController extends AlertController implements ISafeAreaSlave {
	private InnerRocketRouletteController wheelController;
	private AssetManager assetManager;
	private RocketRouletteOutcome outcome;

	private Image background;

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * createRocketRouletteController passes it to the wheel.
	 */
	private InnerRocketRouletteController.RocketRouletteControllerListener wheelListener = new WheelListener();
	/**
	 * Set from the spin start until the game manager's callback runs; while it is set,
	 * closeRequest does nothing.
	 */
	private boolean closeBlocked;

	@Override
	public void applySafeArea(SafeArea safeArea) {

	}
	
	public AlertRocketRouletteController(AlertContainerController containerController, AssetManager am) {
		super(containerController);
		
		assetManager = am;
		
		setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());
		
		background = new Image(TextureHelper.fromColor(0x312C26F2));
		background.setFillParent(true);
		addActor(background);
		
		// The outcome is fixed here, before the wheel exists; the wheel only animates toward it.
		outcome = CoreManager.getInstance().getRocketManager().generateOutcome();
		// The wheel's constructor calls fortuneWheelStartSpin at once, so closing is blocked
		// before this constructor returns.
		createRocketRouletteController();

		UIStack.onOpen(UIStack.Controller.FortuneWheelScreen);
	}

	private void createRocketRouletteController() {
		wheelController = new InnerRocketRouletteController(
				getWidth(),
				getHeight(),
				(TextureAtlas) assetManager.get(TextureHelper.getAlertSpritePackPath()),
				wheelListener,
				outcome
		);
		addActor(wheelController);
	}

	@Override
	protected void closeRequest() {
		if (closeBlocked) {
			return;
		}
		
		super.closeRequest();
		// Balances the UIStack.onOpen call in the constructor; it is skipped along with the close
		// while closing is blocked.
		UIStack.controllerClosed();
	}

	private void setCloseBlocked(boolean closeBlocked) {
		this.closeBlocked = closeBlocked;
	}

	private void showRocket() {
		removeActor(wheelController);

		RocketSpine rocket = new RocketSpine(assetManager);
		float scale = 0.67f;
		rocket.setScale(scale);
		// Align.bottom places the rocket's bottom centre at the horizontal middle, 90 scaled units
		// above the vertical middle.
		rocket.setPosition(
				getWidth() / 2f,
				getHeight() / 2f + ScaleHelper.scale(90),
				Align.bottom);
		addActor(rocket);
		rocket.setAnimation(RocketSpine.Kind.START);

		Timer.Task task = new Timer.Task() {
			@Override
			public void run() {
				close();
			}
		};
		// Fires after 0.625 seconds, so the outcome is handed over while the START animation
		// plays.
		Timer.schedule(task, 1.25f * 0.5f);
	}

	private void close() {
		Loader.getInstance().addRequester(this);
		// The callback, not this method, unblocks and closes; until it runs, the Loader keeps this
		// alert registered as a requester.
		CoreManager.getInstance().getGameManager().acceptRocketRouletteOutcome(() -> {
			Loader.getInstance().removeRequester(this);
			setCloseBlocked(false);
			closeRequest();
		}, this.outcome);

		// Runs right away, without waiting for the outcome callback.
		CoreManager.getInstance().getAdvertisementManager().resetInterstitialTimer();
	}

	// ALERT CONTROLLER STUFF

	@Override
	protected void updateView() {

	}

	private class WheelListener implements InnerRocketRouletteController.RocketRouletteControllerListener {

		@Override
		public void fortuneWheelStartSpin() {
			setCloseBlocked(true);
		}

		@Override
		public void fortuneWheelFinishSpin() {
			showRocket();
		}
	}

}
