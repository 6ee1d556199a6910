/*
 * Runs the energy tutorial step: an energy pipe at the bottom, a speech cloud with localized text
 * and a looping pointing hand with its shadow. The constructor sizes the alert to its container
 * and builds every view. startWork starts the hand loop, and applySafeArea shifts the hand, cloud
 * and pipe up by the safe area's bottom inset. Each change event from the pipe hides the hand,
 * restarts it 0.3 s later, plays a filling sound and counts the tap. The step closes, reports to
 * analytics and marks the tutorial step complete once the digger's energy passes 90% of capacity
 * or the tap count passes MAX_TAP_COUNT.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.energyPipe.EnergyPipeActor;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.localization.LocalizationManager;

public class AlertTutorialEnergyController extends AlertController implements ISafeAreaSlave {

    /**
     * The test is tapCounter > MAX_TAP_COUNT after the increment, so at the latest the seventh tap
     * (counter 7 > 6) closes the step, whatever the energy level.
     */
    private final static int MAX_TAP_COUNT = 6;

    /**
     * Views built in the constructor use NONE's bottom inset until applySafeArea replaces it, and
     * animate reads this field on every cycle.
     */
    private SafeArea safeArea = SafeArea.NONE;

    /**
     * Counts pipe change events for the lifetime of this alert and is never reset.
     */
    private int tapCounter;

    private Group helpViewGroup;
    private EnergyPipeActor energyPipe;
    private Image helpHandImage;
    private Image handShadow;

    public AlertTutorialEnergyController(AlertContainerController ownerController, AssetManager assetManager) {
        super(ownerController);

        setSize(ownerController.getWidth(), ownerController.getHeight());

        createViews(assetManager);
    }

    @Override
    protected void updateView() {
    }

    @Override
    protected void startWork() {
        super.startWork();

        animate();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;

        // These positions hold for the hand only until the next animate call, which resets it to
        // its own start point.
        helpHandImage.setPosition(DiggerGame.getGameWidth() - ScaleHelper.scale(15), safeArea.bottom + ScaleHelper.scale(10), Align.bottomLeft);
        helpViewGroup.setPosition(getWidth() + ScaleHelper.scale(32), safeArea.bottom + ScaleHelper.scale(87), Align.bottomRight);
        energyPipe.setPosition(getWidth() / 2.0f, safeArea.bottom + ScaleHelper.scale(67), Align.bottom);
    }

    /**
     * One hint cycle: fade in for 0.2 s, press over 0.5 s, return over 0.5 s, then wait 1 s, which
     * gives 2.2 s in all. Each call clears both actors and resets their position, rotation and
     * scale, so a changed safe area takes effect on the next cycle.
     */
    private void animate() {
        // Clearing first stops a new forever action on the shadow from stacking on the one left by
        // the previous call.
        helpHandImage.clearActions();
        handShadow.clearActions();

        // The press point lies 5 scaled units left of and 15 above the rest point (33 vs 38 and
        // 112 vs 97).
        float startPosX = getWidth() + ScaleHelper.scale(33);
        float startPosY = safeArea.bottom + ScaleHelper.scale(112);
        float helpPosX = getWidth() + ScaleHelper.scale(38);
        float helpPosY = safeArea.bottom + ScaleHelper.scale(97);

        helpHandImage.setPosition(helpPosX, helpPosY, Align.top);
        helpHandImage.setRotation(0.0f);
        helpHandImage.setScale(1.0f, 1.0f);

        // The shadow rests 5 units right of and 6 above the hand's rest point and uses the same
        // top alignment.
        handShadow.setPosition(helpPosX + ScaleHelper.scale(5), helpPosY + ScaleHelper.scale(6), Align.top);
        handShadow.setRotation(0.0f);
        handShadow.setScale(1.0f, 1.0f);

        // The sequence ends by calling animate again instead of using forever, so every loop
        // re-reads safeArea and the current width.
        helpHandImage.addAction(Actions.sequence(
                Actions.alpha(1, 0.2f, Interpolation.smooth2),
                Actions.parallel(
                        Actions.moveToAligned(startPosX, startPosY, Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(0.9f, 0.9f, 0.5f, Interpolation.fade),
                        Actions.rotateTo(10, 0.5f, Interpolation.smooth)),
                Actions.parallel(
                        Actions.moveToAligned(helpPosX, helpPosY, Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.fade),
                        Actions.rotateTo(0.0f, 0.5f, Interpolation.smooth)),
                Actions.delay(1.0f),
                Actions.run(this::animate)
        ));

        // The shadow repeats on its own with the same 2.2 s length as the hand. It rises 80 units
        // above the press point and shrinks to half size, then returns and fades to alpha 0.5.
        handShadow.addAction(Actions.forever(Actions.sequence(
                Actions.alpha(1, 0.2f, Interpolation.smooth2),
                Actions.parallel(
                        Actions.moveToAligned(startPosX + ScaleHelper.scale(0),
                                startPosY + ScaleHelper.scale(80), Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(0.5f, 0.5f, 0.5f, Interpolation.fade),
                        Actions.alpha(1, 0.5f)),
                Actions.parallel(
                        Actions.moveToAligned(helpPosX + ScaleHelper.scale(5),
                                helpPosY + ScaleHelper.scale(6), Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.fade),
                        Actions.alpha(0.5f, 0.5f)),
                Actions.delay(1.0f)
        )));
    }

    private void createViews(AssetManager assetManager) {
        TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        // Energy Pipe
        energyPipe = new EnergyPipeActor(assetManager);
        // Uses the same placement as applySafeArea, with the safe area as it stands at
        // construction.
        energyPipe.setPosition(getWidth() / 2.0f, safeArea.bottom + ScaleHelper.scale(67), Align.bottom);
        energyPipe.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The pipe's button fires its own change on the tap too; the pipe's event is the one.
                if (actor != energyPipe) return;
                // Stops the hint while the pipe fills; zeroing alpha hides the hand and shadow
                // until animate fades them back in.
                helpHandImage.clearActions();
                handShadow.clearActions();

                helpHandImage.getColor().a = 0;
                handShadow.getColor().a = 0;

                // The delay is added to this alert rather than to the hand, so the hand's
                // clearActions above does not cancel the restart.
                addAction(Actions.delay(0.3f, Actions.run(() -> animate())));

                AudioHelper.playSound(SoundType.filling);

                // The pipe has charged the bit.
                Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();

                tapCounter++;
                // Either condition alone is enough to close the step, and the energy is read after
                // this tap has been handled.
                if (digger.getCurrentEnergy() / digger.getEnergyCapacity() > 0.9f
                        || tapCounter > MAX_TAP_COUNT) {
                    // closeRequest runs before the analytics and tutorial manager calls.
                    closeRequest();

                    CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("ENERGY");
                    CoreManager.getInstance().getAnalyticsManager().tutorialStep2Passed();
                    CoreManager.getInstance().getTutorialManager().completeEnergy();
                }
            }
        });
        addActor(energyPipe);

        createHelpViews(atlas);
        createHand(atlas);
    }

    /**
     * The cloud is touch-disabled, so it and its children never take taps that would otherwise
     * fall on actors beneath it.
     */
    private void createHelpViews(TextureAtlas atlas) {
        helpViewGroup = new Group();
        helpViewGroup.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(helpViewGroup, 237, 236);
        helpViewGroup.setPosition(getWidth() + ScaleHelper.scale(32), safeArea.bottom + ScaleHelper.scale(87), Align.bottomRight);
        addActor(helpViewGroup);

        Image bgImage = new Image(atlas.findRegion("big_help_cloud_rightside"));
        bgImage.setSize(helpViewGroup.getWidth(), helpViewGroup.getHeight());
        helpViewGroup.addActor(bgImage);

        Group labelGroup = new Group();
        ScaleHelper.setSize(labelGroup, 155, 97);
        // The label box sits 44 units below the cloud's top and is turned -10° about its own
        // center.
        labelGroup.setPosition(helpViewGroup.getWidth() / 2.0f, helpViewGroup.getHeight() - ScaleHelper.scale(44), Align.top);
        labelGroup.setOrigin(Align.center);
        labelGroup.setRotation(-10);
        helpViewGroup.addActor(labelGroup);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        labelStyle.fontColor = new Color(Color.BLACK);

        Label textLabel = new Label(LocalizationManager.get("T_ENERGY_DETAILS"), labelStyle);
        textLabel.setFontScale(ScaleHelper.scaleFont(16.0f));
        // The label is packed at its scaled font size, then stretched to the box, with wrapping
        // and centering applied inside it.
        textLabel.pack();
        textLabel.setSize(labelGroup.getWidth(), labelGroup.getHeight());
        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);
        labelGroup.addActor(textLabel);
    }

    /**
     * The shadow is added after the hand and would draw over it, so the hand is brought to the
     * front at the end.
     */
    private void createHand(TextureAtlas atlas) {
        helpHandImage = new Image(atlas.findRegion("big_help_hand"));
        ScaleHelper.setSize(helpHandImage, 107, 120);
        helpHandImage.setPosition(DiggerGame.getGameWidth() - ScaleHelper.scale(15), safeArea.bottom + ScaleHelper.scale(10), Align.bottomLeft);
        helpHandImage.setTouchable(Touchable.disabled);
        addActor(helpHandImage);

        handShadow = new Image(atlas.findRegion("help_hand_shadow"));
        ScaleHelper.setSize(handShadow, 163, 180);
        handShadow.setTouchable(Touchable.disabled);
        addActor(handShadow);

        helpHandImage.toFront();
    }
}
