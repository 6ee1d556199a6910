/*
 * Runs a tutorial alert in which the player's digger is assembled part by part on top of black
 * silhouettes of those parts, against a mine backdrop. The constructor builds the backdrop,
 * silhouettes, help cloud, welcome page and button up front. One button press hides the welcome
 * page and starts a chain driven by the shared step field. Each install method animates one part
 * into diggerContainer, spawns smoke and spark emitters and schedules a shake of the container.
 * After the drill, the fifth part, the digger drops off screen and the alert closes, records the
 * tutorial step and opens the energy tutorial alert.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.ExtraInterpolation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.FontUtils;
import com.torromex.common.PressListener;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.BackgroundABLoader;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.mine.ParticleController;
import com.torromex.digga.controller.actors.mine.digger.DiggerPartViewController;
import com.torromex.digga.controller.actors.mine.digger.engine.BaseEngineController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.ActorGlare;
import com.torromex.digga.view.MinePatchAnimation;

import java.util.LinkedList;

public class AlertTutorialSetupDrillaController extends AlertController {

	/**
	 * Used only as the denominator of the step counter written into the button label.
	 */
	private static final int TOTAL_STEPS = 5;
	private static final String SMOKE_PARTICLE_PATH = "particles/tutorial/smoke";
	private static final String SPARKS_PARTICLE_PATH = "particles/tutorial/sparks";

	/**
	 * Backdrop group: background image, border strips and the mine patch at the bottom.
	 * installDrill pushes it to the very back.
	 */
	private Group mine;
	/**
	 * Holds black copies of every part at or near its final spot. It is hidden once the drill has
	 * landed.
	 */
	private Group shadowContainer;
	private Group welcomePage;
	/**
	 * Every installed part is added here, and shakes move and rotate this whole group. It is
	 * full-screen and untouchable, so it can stay above the button without taking its touches.
	 */
	private Group diggerContainer;
	private Group helpViewGroup;

	private Image fillingColor;

	/**
	 * Kept as a field because installScoops brings the engine in front of the scoops, which are
	 * added after it. The engine step must therefore run before the scoop step.
	 */
	private BaseEngineController engineController;

	private TextButton nextButton;
	private ActorGlare glare;
	private Label buttonText;

	/**
	 * Index of the next part to install. activateStep reads it and post-increments it; 0 means the
	 * sequence has not started.
	 */
	int step = 0;

	/**
	 * Emitters of the current install step only. clearParticles finishes them and empties the
	 * list, so startParticles never reaches emitters from an earlier part.
	 */
	private LinkedList<ParticleController> particles = new LinkedList<>();

	private AssetManager assetManager;

	/**
	 * The size comes from the container, so every layout value below is relative to the full alert
	 * area. Views are built only after setSize, because createViews reads getWidth and getHeight.
	 */
	public AlertTutorialSetupDrillaController(AlertContainerController alertContainerController, AssetManager assetManager) {
		super(alertContainerController);
		this.assetManager = assetManager;

		setSize(alertContainerController.getWidth(), alertContainerController.getHeight());

		createViews(assetManager);

		// Turns on the interstitial ad block for as long as the tutorial runs; nothing in this
		// class turns it back off.
		CoreManager.getInstance().getAdvertisementManager().forceBlockInterstitial(true);
	}

	@Override
	public boolean onBackPressed() {
		// Returns true without calling closeRequest, so a back press never ends this alert; it
		// only ends when the drill animation finishes.
		return true;
	}

	@Override
	protected void closeRequest() {
		// Analytics and completeWelcome run before super.closeRequest, and the energy tutorial
		// alert is requested only afterwards, so the next tutorial opens after this one has been
		// closed.
		CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("WELCOME_SETUP");
        CoreManager.getInstance().getAnalyticsManager().tutorialStep1Passed();
		CoreManager.getInstance().getTutorialManager().completeWelcome();
		super.closeRequest();

		CoreManager.getInstance().getAlertManager().showEnergyTutorialAlert();
	}

	@Override
	protected void updateView() {

	}

	/**
	 * Starts the whole assembly from a single press; the click listener hides the button right
	 * after this call. The counter shows the step field as it stands at click time, which is 0 on
	 * the first press.
	 */
	private void onButtonClick() {
		welcomePage.setVisible(false);
		glare.setVisible(false);
		buttonText.setText(String.format(LocalizationManager.get("ALERT_TUTORIAL_DRILLA_SETUP_BUTTON_STEP"), step, TOTAL_STEPS));
		activateStep(step);
	}

	/**
	 * The parameter shadows the field. Trace from the press: activateStep(0) passes this.step++
	 * (0, field becomes 1), which hits the step 0 branch again and passes 1 (field 2), so
	 * installBase runs. Each later call passes the current field value and increments it. Steps 2
	 * to 5 then run engine, battery, scoops and drill, 0.35 s apart.
	 */
	private void activateStep(int step) {
		if(step==0) {
			activateStep(this.step++);
			return;
		} else if(step==1) {
			installBase();
		} else if(step==2) {
			installEngine();
		} else if(step==3) {
			installBattery();
		} else if(step==4) {
			installScoops();
		} else if(step==5) {
			// The drill is the last part: no further step is scheduled, and the shake it triggers
			// closes the alert.
			installDrill();
			buttonText.setText(LocalizationManager.get("ALERT_TUTORIAL_DRILLA_SETUP_BUTTON_NEXT"));
			return;
		}

		// Schedules the next step 0.35 s later. postRunnable defers the call to the next frame, so
		// the new part's actions are created outside this actor's current action update.
		addAction(Actions.delay(0.35f, Actions.run(() -> Gdx.app.postRunnable(() -> activateStep(this.step++)))));
	}

	private void installDrill() {

		Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();

		DiggerPartViewController part = new DiggerPartViewController(assetManager);
		part.setPart(digger.getPartByKind(PartKind.Drill));

		diggerContainer.addActor(part);
		// The drill starts a full game height below the screen, top-aligned, and swings up to its
		// final spot.
		part.setPosition(getWidth()/2, -DiggerGame.getGameHeight(), Align.top);
		// The origin is set at the top centre, the edge that attaches to the digger.
		part.setOrigin(part.getWidth()/2, part.getHeight());

		// Removes the previous step's emitters before placing new ones 10 scaled units above the
		// drill's final top.
		clearParticles();
		addParticle(getWidth()/2, getHeight() / 2 + ScaleHelper.scale(45), Align.top);

		// The emitters are started and stopped by a sequence that runs in parallel with the move.
		// They therefore fire when the drill starts moving, not when it arrives.
		part.addAction(
				Actions.parallel(
						Actions.moveToAligned(getWidth()/2, getHeight() / 2 + ScaleHelper.scale(55), Align.top, 0.3f, new Interpolation.SwingOut(1)),
						Actions.sequence(
								Actions.run(this::startParticles),
								Actions.run(this::stopParticles)
						)
				));

		// Shine rotates behind the digger: it fades in over 0.2 s, spins one turn every 5 s and
		// fades out after 1 s.
		Image shine = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "landing_shine_bg"));
		ScaleHelper.setSize(shine, 230, 230);
		shine.setPosition(getWidth()/2, getHeight() / 2 + ScaleHelper.scale(120), Align.center);
		shine.getColor().a = 0f;
		shine.setOrigin(Align.center);
		addActor(shine);
		// Sending the shine back and then the mine back leaves the mine lowest, with the shine
		// directly above it and below the rest.
		shine.toBack();
		mine.toBack();

		shine.addAction(Actions.sequence(
				Actions.alpha(1, 0.2f),
				Actions.parallel(
						Actions.forever(Actions.rotateBy(-360, 5)),
						Actions.delay(1, Actions.fadeOut(0.2f))
				)));

		// Fires the landing shake 0.1 s into the drill's 0.3 s rise.
		diggerContainer.addAction(Actions.delay(0.1f, Actions.run(this::shakeAfterDrill)));
	}

	private void installScoops() {

		Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();

		// Both scoops share this top y, which is also the y of the scoop silhouettes in
		// createShadow.
		float leftY = getHeight() / 2 + ScaleHelper.scale(160);

		DiggerPartViewController leftScoop = new DiggerPartViewController(assetManager);
		leftScoop.setPart(digger.getPartByKind(PartKind.Scoop));
		// A negative width mirrors the left scoop, the same trick the scoop silhouettes in
		// createShadow use.
		leftScoop.setWidth(-leftScoop.getWidth());

		diggerContainer.addActor(leftScoop);

		DiggerPartViewController rightScoop = new DiggerPartViewController(assetManager);
		rightScoop.setPart(digger.getPartByKind(PartKind.Scoop));

		diggerContainer.addActor(rightScoop);

		clearParticles();

		// One emitter pair per scoop, each 40 scaled units from centre: the left pair's top-right
		// corner and the right pair's top-left corner sit at those points.
		addParticle(getWidth()/2 - ScaleHelper.scale(40), leftY, Align.topRight);
		addParticle(getWidth()/2 + ScaleHelper.scale(40), leftY, Align.topLeft);

		// The engine was added before the scoops, so it is raised here to draw over them.
		engineController.toFront();

		// The left scoop is mirrored by a negative width, so its alignment is flipped
		leftScoop.setPosition(0, leftY, Align.topRight);
		// The scoops start at the left and right screen edges and close in: the left to 125 scaled
		// units left of centre, the right to 40 right of centre. Both moves take 0.4 s with a
		// spring curve.
		rightScoop.setPosition(getWidth(), leftY, Align.topLeft);

		leftScoop.addAction(Actions.moveToAligned(getWidth()/2 - ScaleHelper.scale(125), leftY, Align.topRight, 0.4f, ExtraInterpolation.smoothSpring));
		rightScoop.addAction(
				Actions.parallel(
						Actions.moveToAligned(getWidth()/2 + ScaleHelper.scale(40), leftY, Align.topLeft, 0.4f, ExtraInterpolation.smoothSpring),
						Actions.sequence(
								Actions.run(this::startParticles),
								Actions.run(this::stopParticles)
						)
				));

		// Shakes the container shortly after the scoops start closing in.
		diggerContainer.addAction(Actions.delay(0.121212125f, Actions.run(this::shakeAfterScoops)));
	}

	private void installBattery() {
		Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();

		DiggerPartViewController battery = new DiggerPartViewController(assetManager);
		battery.setPart(digger.getPartByKind(PartKind.Battery));
		// The battery is placed before its origin is set, and placed again once the origin is the
		// centre. It then scales from 3x about its middle.
		battery.setPosition(getWidth()/2, getHeight() / 2 + ScaleHelper.scale(104), Align.top);
		battery.setScale(3);
		battery.getColor().a=0;

		diggerContainer.addActor(battery);

		clearParticles();

		// A single emitter pair at the battery's centre height, 10 scaled units above its top
		// anchor.
		addParticle(getWidth()/2, getHeight() / 2 + ScaleHelper.scale(94), Align.center);

		battery.setOrigin(battery.getWidth()/2, battery.getHeight()/2);
		battery.setPosition(getWidth()/2, getHeight() / 2 + ScaleHelper.scale(104), Align.top);

		// Shrinks from 3x to 1x while fading in, then starts and stops the emitters once it has
		// settled.
		battery.addAction(Actions.sequence(
				Actions.parallel(
						Actions.scaleTo(1, 1, 0.3f, Interpolation.exp5In),
						Actions.alpha(1, 0.2f, Interpolation.exp5In)
				),
				Actions.sequence(
						Actions.run(this::startParticles),
						Actions.run(this::stopParticles)
				)
		));

		// The shake starts 0.4 s in, just after the 0.3 s shrink ends.
		diggerContainer.addAction(Actions.delay(0.4f, Actions.run(this::shakeAfterBattery)));
	}

	/**
	 * Only step without emitters or a shake. It only plays the completion sound and grows the base
	 * into place.
	 */
	private void installBase() {
		assetManager.load("sprites/digger/digger_base.png", Texture.class);
		// finishLoadingAsset blocks until the texture is in the manager, so the get() below finds
		// it.
		assetManager.finishLoadingAsset("sprites/digger/digger_base.png");

		Image baseDigger = new Image(assetManager.get("sprites/digger/digger_base.png", Texture.class));
		baseDigger.setTouchable(Touchable.disabled);
		ScaleHelper.setSize(baseDigger, 7, 100);
		baseDigger.setScale(3);
		baseDigger.getColor().a = 0;
		// Same centre as the black base silhouette from createShadow, so the coloured base covers
		// it exactly.
		baseDigger.setPosition(getWidth()/2, getHeight() / 2 + ScaleHelper.scale(66), Align.center);

		diggerContainer.addActor(baseDigger);

		AudioHelper.playSound(SoundType.complete);
		// Fades in over 0.15 s while an elastic scale from 3x to 1x runs for 0.5 s.
		baseDigger.addAction(
				Actions.parallel(
						Actions.alpha(1, 0.15f, Interpolation.fade),
						Actions.scaleTo(1, 1, 0.5f, Interpolation.elasticOut)));
	}

	private void installEngine() {
		Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();

		engineController = new BaseEngineController.Builder(digger.getPartByKind(PartKind.Engine)).build(assetManager);
		// The engine starts with its bottom at the top edge of the game area and swings down to
		// rest 106 scaled units above centre.
		engineController.setPosition(getWidth()/2, DiggerGame.getGameHeight(), Align.bottom);
		engineController.setOrigin(engineController.getWidth()/2, engineController.getHeight()/2);
		diggerContainer.addActor(engineController);

		float y = getHeight() / 2 + ScaleHelper.scale(106);
		float x = getWidth()/2;

		clearParticles();

		addParticle(x, y, Align.bottom);

		engineController.addAction(
				Actions.sequence(
						Actions.moveToAligned(x, y, Align.bottom, 0.3f, new Interpolation.SwingOut(1)),
								Actions.sequence(
										Actions.run(this::startParticles),
										Actions.run(this::stopParticles)
								)
				)
		);

		// Shakes 0.12 s in, while the 0.3 s drop is still running.
		diggerContainer.addAction(Actions.delay(0.12f, Actions.run(this::shakeAfterEngine)));
	}

	/**
	 * The battery reuses the scoop shake: a sound plus a 0.25 s sway.
	 */
	private void shakeAfterBattery() {
		shakeAfterScoops();
	}

	/**
	 * Final step: a bounce, then the digger sinks off screen and the alert closes.
	 */
	private void shakeAfterDrill() {
		AudioHelper.playSound(SoundType.complete);

		// Bounces up 10 scaled units in 0.08 s and back in 0.16 s, so the net move is zero.
		Action bottomShakeAction = Actions.sequence(
				Actions.moveBy(0, ScaleHelper.scale(10), 0.08f, Interpolation.pow2OutInverse),
				Actions.moveBy(0, -ScaleHelper.scale(10), 0.16f, Interpolation.pow2OutInverse)
		);

		// Particle clearing and the help cloud's 0.15 s fade run at the start of the bounce,
		// alongside it.
		diggerContainer.addAction(
				Actions.parallel(
						bottomShakeAction,
						Actions.run(this::clearParticles),
						Actions.run(() -> helpViewGroup.addAction(Actions.alpha(0, 0.15f)))
				)
		);

		// Hides the button and glare so nothing can be pressed during the exit.
		nextButton.setVisible(false);
		glare.setVisible(false);

		// The delay starts after the 0.24 s bounce has ended. The silhouettes are hidden only now,
		// once every real part covers them.
		diggerContainer.addAction(Actions.delay(0.3f, Actions.run(()->{
			shadowContainer.setVisible(false);
			// The container is full-screen, so the first move shifts it down 60 scaled units over
			// 1 s. The second sets its bottom at -140 scaled units, 80 further down, in 0.15 s.
			// closeRequest is then posted to the next frame.
			diggerContainer.addAction(
					Actions.sequence(
							Actions.moveToAligned(getWidth()/2, getHeight()/2 - ScaleHelper.scale(60), Align.center, 1f, Interpolation.smooth2),
							Actions.moveToAligned(getWidth()/2, -ScaleHelper.scale(140), Align.bottom, 0.15f, Interpolation.exp5In),
							Actions.run(()->Gdx.app.postRunnable(this::closeRequest))
					)
			);
		})));
	}

	private void shakeAfterEngine() {
		AudioHelper.playSound(SoundType.complete);
		// The sway and a dip of 10 scaled units down and back run together for about 0.25 s; the
		// emitters stop when the dip ends.
		Action action = generateShakeAction(0.25f);

		Action bottomShakeAction = Actions.sequence(
				Actions.moveBy(0, -ScaleHelper.scale(10), 0.08f, Interpolation.pow2OutInverse),
				Actions.moveBy(0, ScaleHelper.scale(10), 0.16f, Interpolation.pow2OutInverse),
				Actions.run(this::stopParticles)
		);

		diggerContainer.addAction(Actions.parallel(action, bottomShakeAction));
	}

	private void shakeAfterScoops() {
		AudioHelper.playSound(SoundType.complete);
		Action action = generateShakeAction(0.25f);

		diggerContainer.addAction(action);
	}

	/**
	 * Splits the duration into five equal phases: 0.25 s gives 0.05 s each. The rotations are
	 * absolute (-2.5, 2.5, -1, 1, then 0 degrees) about the container origin set in createViews.
	 */
	private Action generateShakeAction(float duration) {
		// The x offsets -2, +4, -3 and +3 scaled units net +2, so the last phase uses moveTo(0,
		// 0). This returns the container to the origin it never leaves otherwise.
		duration /= 5;

		return Actions.sequence(
				Actions.parallel(
						Actions.rotateTo(-2.5f, duration, Interpolation.pow2OutInverse),
						Actions.moveBy(ScaleHelper.scale(-2), 0, duration)
				),
				Actions.parallel(
						Actions.rotateTo(2.5f, duration, Interpolation.pow2OutInverse),
						Actions.moveBy(ScaleHelper.scale(4), 0, duration)
				),
				Actions.parallel(
						Actions.rotateTo(-1f, duration, Interpolation.pow2OutInverse),
						Actions.moveBy(ScaleHelper.scale(-3), 0, duration)
				),
				Actions.parallel(
						Actions.rotateTo(1f, duration, Interpolation.pow2OutInverse),
						Actions.moveBy(ScaleHelper.scale(3), 0, duration)
				),
				Actions.parallel(
						Actions.rotateTo(0f, duration, Interpolation.pow2OutInverse),
						Actions.moveTo(0, 0, duration)
				)
		);
	}

	/**
	 * Add order sets draw order: digger container, mine, silhouettes, help cloud, welcome page,
	 * button, glare.
	 */
	private void createViews(AssetManager assetManager) {
		diggerContainer = new Group();
		diggerContainer.setSize(getWidth(), getHeight());
		diggerContainer.setTouchable(Touchable.disabled);
		// The rotation pivot for every shake sits 30 scaled units below the screen centre.
		diggerContainer.setOrigin(getWidth()/2, getHeight()/2 - ScaleHelper.scale(30));
		addActor(diggerContainer);

		createMine(assetManager);
		createShadow(assetManager);
		createHelpCloud();
		createWelcomePage(assetManager);

		TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

		createButton(atlas);

		// Lifts the digger container above everything built after it, including the welcome page
		// and button.
		diggerContainer.toFront();
	}

	private void createHelpCloud() {
		helpViewGroup = new Group();
		ScaleHelper.setSize(helpViewGroup, 237, 236);
		// Anchored by its top edge just below centre, slightly right, under where the digger is
		// assembled.
		helpViewGroup.setPosition(getWidth()/2 + ScaleHelper.scale(36), getHeight()/2 - ScaleHelper.scale(10), Align.top);
		addActor(helpViewGroup);

		Image cloudPlate = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "big_help_cloud_rightside"));
		cloudPlate.setSize(helpViewGroup.getWidth(), helpViewGroup.getHeight());
		cloudPlate.setOrigin(Align.center);
		// The cloud art is turned 180 degrees about its centre; the text sits in a separate group
		// tilted -10 degrees so it is not upside down.
		cloudPlate.setRotation(180);
		helpViewGroup.addActor(cloudPlate);

		Group textContainer = new Group();
		ScaleHelper.setSize(textContainer, 207, 114);
		textContainer.setPosition(helpViewGroup.getWidth()/2, helpViewGroup.getHeight()-ScaleHelper.scale(86), Align.top);
		textContainer.setOrigin(Align.center);
		textContainer.setRotation(-10);
		helpViewGroup.addActor(textContainer);

		Label.LabelStyle helpLabelStyle = new Label.LabelStyle();
		helpLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
		helpLabelStyle.fontColor = new Color(Color.BLACK);

		Label helpLabel = new Label(LocalizationManager.get("ALERT_TUTORIAL_DRILLA_SETUP_CLOUD"), helpLabelStyle);
		helpLabel.setFontScale(ScaleHelper.scaleFont(16));
		helpLabel.pack();
		// The label is packed first and then stretched to the text box, so wrapping and centring
		// use the box size.
		helpLabel.setSize(textContainer.getWidth(), textContainer.getHeight());
		helpLabel.setAlignment(Align.center);
		helpLabel.setWrap(true);
		textContainer.addActor(helpLabel);
	}

	private void createMine(AssetManager assetManager) {
		mine = new Group();
		mine.setSize(getWidth(), getHeight());

		boolean mineBackgroundTest = CoreManager.getInstance().getAbManager().getState().mineBackgroundTest();
		Image mineBackground = new Image(BackgroundABLoader.loadBackgroundAB(assetManager, 1, mineBackgroundTest));
		mineBackground.setScaling(Scaling.fillY);
		mineBackground.setSize(getWidth(), getHeight());
		mine.addActor(mineBackground);

		TextureAtlas defaultPack = assetManager.get(TextureHelper.getDefaultSpritePackPath());

		// Number of border strips needed to cover the height, e.g. 800 / 190 = 4.21, ceiled to 5.
		int parts = MathUtils.ceil(getHeight()/190f);

		float curY = getHeight();

		for(int i=0; i<parts; ++i) {
			// Each side picks one of four border variants at random per strip, so the walls differ
			// between runs.
			int num = MathUtils.random(1, 4);
			Image leftBorder = new Image(defaultPack.findRegion("mine_l_border", num));
			ScaleHelper.setSize(leftBorder, 50, 190);
			leftBorder.setPosition(0, curY, Align.topLeft);
			mine.addActor(leftBorder);

			num = MathUtils.random(1, 4);
			Image rightBorder = new Image(defaultPack.findRegion("mine_r_border", num));
			ScaleHelper.setSize(rightBorder, 50, 190);
			rightBorder.setPosition(getWidth(), curY, Align.topRight);
			mine.addActor(rightBorder);

			// Each strip is 190 scaled units tall but the next starts 188 lower, so adjacent
			// strips overlap by 2.
			curY-= ScaleHelper.scale(188f);
		}

		MinePatchAnimation animation = new MinePatchAnimation(assetManager.get(TextureHelper.getMinePatchSheetPath(), TextureAtlas.class));
		animation.setSize(ScaleHelper.scale(320), ScaleHelper.scale(110));
		animation.setType(MinePatchAnimation.Type.TYPE_1);
		animation.setPosition(getWidth()/2, ScaleHelper.scale(50), Align.bottom);
		mine.addActor(animation);

		Image whiteSpaceImage = new Image(TextureHelper.fromColor(1814238463));
		whiteSpaceImage.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(200));
		ScaleHelper.setPosition(whiteSpaceImage, 0, 53, Align.topLeft);
		mine.addActor(whiteSpaceImage);

		addActor(mine);

		// Fills the gaps beside a mine patch narrower than the screen, e.g. screen 480 and patch
		// 320 leave 80 on each side.
		if(animation.getWidth() < getWidth()) {

			float xPatchSpace = (getWidth() - animation.getWidth()) / 2;

			Image leftSideGradient = new Image(TextureHelper.fromColor(new Color(1814238463)));
			ScaleHelper.setSize(leftSideGradient, xPatchSpace + 0.5f, animation.getHeight());
			// Each fill reaches half a unit into the patch edge so no seam shows between them.
			leftSideGradient.setPosition(animation.getX() + 0.5f, animation.getTop(), Align.topRight);
			mine.addActor(leftSideGradient);

			Image rightSideGradient = new Image(TextureHelper.fromColor(new Color(1814238463)));
			ScaleHelper.setSize(rightSideGradient, xPatchSpace + 0.5f, animation.getHeight());
			rightSideGradient.setPosition(animation.getRight() - 0.5f, animation.getTop(), Align.topLeft);
			mine.addActor(rightSideGradient);
		}
	}

	/**
	 * Black copies of every part at or near where the real parts land, showing the player what
	 * will be installed.
	 */
	private void createShadow(AssetManager assetManager) {
		shadowContainer = new Group();
		shadowContainer.setSize(getWidth(), getHeight());
		addActor(shadowContainer);

		// Loads the base texture synchronously, so it is present before the image below reads it.
		assetManager.load("sprites/digger/digger_base.png", Texture.class);
		assetManager.finishLoadingAsset("sprites/digger/digger_base.png");

		Image baseDigger = new Image(assetManager.get("sprites/digger/digger_base.png", Texture.class));
		baseDigger.setTouchable(Touchable.disabled);
		ScaleHelper.setSize(baseDigger, 7, 100);
		baseDigger.setPosition(getWidth()/2, getHeight() / 2 + ScaleHelper.scale(66), Align.center);
		baseDigger.setColor(Color.BLACK);

		shadowContainer.addActor(baseDigger);

		Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();

		BaseEngineController engine = new BaseEngineController.Builder(digger.getPartByKind(PartKind.Engine)).build(assetManager);
		// The engine silhouette sits on top of the base, 10 scaled units into it, not at
		// installEngine's fixed target.
		engine.setPosition(getWidth()/2, baseDigger.getTop()-ScaleHelper.scale(10), Align.bottom);
		paintActorColor(engine, Color.BLACK);
		shadowContainer.addActor(engine);

		DiggerPartViewController battery = new DiggerPartViewController(assetManager);
		battery.setPart(digger.getPartByKind(PartKind.Battery));
		// Battery silhouette hangs 2 scaled units below the engine silhouette's bottom.
		battery.setPosition(getWidth()/2, engine.getY()-ScaleHelper.scale(2), Align.top);
		paintActorColor(battery, Color.BLACK);
		shadowContainer.addActor(battery);

		DiggerPartViewController leftScoop = new DiggerPartViewController(assetManager);
		leftScoop.setPart(digger.getPartByKind(PartKind.Scoop));
		paintActorColor(leftScoop, Color.BLACK);
		// Mirrored by negative width and then placed top-right-aligned, as installScoops does with
		// the real left scoop.
		leftScoop.setWidth(-leftScoop.getWidth());
		leftScoop.setPosition(getWidth()/2 - ScaleHelper.scale(125), getHeight() / 2 + ScaleHelper.scale(160), Align.topRight);
		shadowContainer.addActor(leftScoop);

		DiggerPartViewController rightScoop = new DiggerPartViewController(assetManager);
		rightScoop.setPart(digger.getPartByKind(PartKind.Scoop));
		paintActorColor(rightScoop, Color.BLACK);
		rightScoop.setPosition(getWidth()/2 + ScaleHelper.scale(40), getHeight() / 2 + ScaleHelper.scale(160), Align.topLeft);
		shadowContainer.addActor(rightScoop);

		DiggerPartViewController drill = new DiggerPartViewController(assetManager);
		drill.setPart(digger.getPartByKind(PartKind.Drill));
		paintActorColor(drill, Color.BLACK);
		drill.setPosition(getWidth()/2, getHeight() / 2 + ScaleHelper.scale(55), Align.top);
		shadowContainer.addActor(drill);

	}

	private void createWelcomePage(AssetManager assetManager) {

		welcomePage = new Group();
		welcomePage.setSize(getWidth(), getHeight());
		addActor(welcomePage);

		fillingColor = new Image(TextureHelper.singleWhiteTexture());
		fillingColor.setFillParent(true);
		// Tinted full-screen fill behind the welcome art, covering the mine until the page is
		// hidden.
		fillingColor.setColor(new Color(1397375469));
		welcomePage.addActor(fillingColor);

		Image tutorialDrill = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "tutorial_drill"));
		ScaleHelper.setSize(tutorialDrill, 611, 316);
		tutorialDrill.setPosition(getWidth()/2 + ScaleHelper.scale(30), ScaleHelper.scale(145), Align.bottom);
		// The drill art is drawn at 77% opacity behind the character.
		tutorialDrill.getColor().set(1, 1, 1, 0.77f);
		welcomePage.addActor(tutorialDrill);

		Image tutorialMan = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "tutorial_man"));
		ScaleHelper.setSize(tutorialMan, 372, 457);
		tutorialMan.setPosition(welcomePage.getWidth()/2 + ScaleHelper.scale(4), ScaleHelper.scale(45), Align.bottom);
		tutorialMan.setOrigin(Align.center);
		tutorialMan.setRotation(-2);
		welcomePage.addActor(tutorialMan);


		Image bottomShadow = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.ALERTS, "tutorial_shadow"));
		bottomShadow.setSize(getWidth(), ScaleHelper.scale(284));
		welcomePage.addActor(bottomShadow);

		Label yourPartLabel = new Label(LocalizationManager.get("ALERT_TUTORIAL_DRILLA_SETUP_SUBTITLE"),
				new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xeddfc3ff)));

		ScaleHelper.setFontScale(yourPartLabel, 14);
		yourPartLabel.setWrap(true);
		// The width is set before pack so the wrapped height is measured at 75% of the page. It is
		// set again after pack, which resizes the label.
		yourPartLabel.setWidth(welcomePage.getWidth()*0.75f);
		yourPartLabel.setAlignment(Align.center);
		yourPartLabel.pack();
		yourPartLabel.setWidth(welcomePage.getWidth()*0.75f);
		yourPartLabel.setPosition(welcomePage.getWidth()/2, ScaleHelper.scale(85), Align.bottom);
		welcomePage.addActor(yourPartLabel);

		Label welcomeLabel = new Label(LocalizationManager.get("ALERT_TUTORIAL_DRILLA_SETUP_TITLE"),
				new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));

		ScaleHelper.setFontScale(welcomeLabel, 25);
		welcomeLabel.setWrap(true);
		welcomeLabel.setWidth(welcomePage.getWidth()*0.75f);
		welcomeLabel.setAlignment(Align.center);
		welcomeLabel.pack();
		welcomeLabel.setWidth(welcomePage.getWidth()*0.75f);
		// The title sits 9 scaled units above the subtitle, so the subtitle must be laid out
		// first.
		welcomeLabel.setPosition(welcomePage.getWidth()/2, yourPartLabel.getTop()+ScaleHelper.scale(9), Align.bottom);
		welcomePage.addActor(welcomeLabel);
	}

	private void createButton(TextureAtlas atlas) {
		// Button
		NinePatch activePatch = TextureHelper.scaleNinePatch(new NinePatch(atlas.findRegion("button_buy_active"), 50, 50, 0, 0));

		// Up, down and checked states share one patch; the down state is tinted 5% darker.
		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(
				new NinePatchDrawable(activePatch),
				new NinePatchDrawable(activePatch).tint(new Color(0.95f, 0.95f, 0.95f, 1f)),
				new NinePatchDrawable(activePatch),
				FontUtils.getInstance().get(FontUtils.Font.Bold));

		NinePatch inactivePatch = TextureHelper.scaleNinePatch(new NinePatch(atlas.findRegion("button_buy_inactive"), 50, 50, 0, 0));

		buttonStyle.disabled = new NinePatchDrawable(inactivePatch).tint(new Color(0x948777ff));
		buttonStyle.disabledFontColor = new Color(0x948777ff);
		buttonStyle.fontColor = Color.WHITE;

		nextButton = new TextButton(LocalizationManager.get("ALERT_TUTORIAL_DRILLA_SETUP_BUTTON_NEXT"), buttonStyle);
		ScaleHelper.setSize(nextButton, 240, 55);

		nextButton.center();

		// The label is kept so onButtonClick and activateStep can change its text later.
		buttonText = nextButton.getLabel();
		ScaleHelper.setFontScale(buttonText, 16);
		buttonText.pack();
		// Bottom padding of 4 scaled units; the glare below is offset up by the same amount.
		nextButton.getLabelCell().padBottom(ScaleHelper.scale(4));

		nextButton.addListener(new PressListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				glare.setVisible(false);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				glare.setVisible(true);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				onButtonClick();
				nextButton.setVisible(false);
				glare.setVisible(false);
			}
		});

		nextButton.setPosition(getWidth()/2, ScaleHelper.scale(20), Align.bottom);

		// Glare
		glare = new ActorGlare();
		// Glare is inset 10 and 12 scaled units from the button and raised 4, matching the label
		// padding. It is added after the button, so it draws over it.
		glare.setSize(nextButton.getWidth() - ScaleHelper.scale(10), nextButton.getHeight() - ScaleHelper.scale(12));
		glare.setPosition(nextButton.getX(Align.center), nextButton.getY(Align.center) + ScaleHelper.scale(4), Align.center);

		addActor(nextButton);
		addActor(glare);
	}

	/**
	 * Recurses through groups so every nested actor gets the colour, then colours the actor
	 * itself. A null actor is ignored.
	 */
	private void paintActorColor(Actor actor, Color color) {
		if(actor == null) return;
		if(actor instanceof Group) {
			for(Actor child : ((Group) actor).getChildren()) {
				paintActorColor(child, color);
			}

		}
		actor.setColor(color);
	}

	/**
	 * Creates a smoke and a sparks emitter at the same aligned point, both at half time speed, and
	 * records them for start, stop and clear.
	 */
	private void addParticle(float x, float y, int align) {
		ParticleController smokeParticle = new ParticleController(assetManager);
		smokeParticle.loadParticle(SMOKE_PARTICLE_PATH);
		smokeParticle.setTimeCoefficient(0.5f);
		smokeParticle.setPosition(x, y, align);
		particles.add(smokeParticle);
		addActor(smokeParticle);

		ParticleController sparksParticle = new ParticleController(assetManager);
		sparksParticle.loadParticle(SPARKS_PARTICLE_PATH);
		sparksParticle.setTimeCoefficient(0.5f);
		sparksParticle.setPosition(x, y, align);
		particles.add(sparksParticle);
		addActor(sparksParticle);
		// Keeps the digger container above the new emitters, so the parts draw over the smoke.
		diggerContainer.toFront();
	}

	private void clearParticles() {
		// Finishes each emitter before the list is emptied.
		for(ParticleController particle : particles) {
			particle.finish();
		}
		particles.clear();
	}

	private void stopParticles() {
		for(ParticleController particle : particles) {

		}
	}

	private void startParticles() {
		for(ParticleController particle : particles) {
			particle.startAnimation();
		}
	}
}
