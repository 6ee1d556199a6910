/*
 * A two-step pets tutorial overlay. An invisible 77x77 actor at the bottom-left acts as the tap
 * target while a hand image loops a tapping animation toward it. The first click sets clicked and
 * fires the leveling-open event. It also shows the speech bubble, enlarges and moves the target to
 * the upper center, and moves the hand. The second click reports analytics, fires the pets-open
 * event and closes. applySafeArea moves the target, hand and bubble for screen insets. The alert
 * registers with UIStack on start and unregisters on close.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

public class AlertTutorialPetsOpenController extends AlertController implements ISafeAreaSlave {

    /**
     * A bare Actor draws nothing; it only supplies a hit area for the click listener.
     */
    private Actor button;

    private Image helpHandImage;
    private Group helpViewGroup;

    /**
     * This flag switches both the click behavior and the hand's animation offsets from the first
     * to the second step.
     */
    private boolean clicked = false;

    /**
     * It starts at NONE so createViews can position actors before any applySafeArea call.
     */
    private SafeArea safeArea = SafeArea.NONE;

    public AlertTutorialPetsOpenController(AlertContainerController alertController, AssetManager assetManager) {
        super(alertController);

        setSize(alertController.getWidth(), alertController.getHeight());
        createViews(assetManager);
    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void startWork() {
        super.startWork();

        UIStack.onOpen(UIStack.Controller.PetsOpenTutorial);

        helpHandImage.addAction(Actions.moveTo(getWidth() / 2, getHeight() / 2, 0.5f));

        animate();
    }

    private void animate() {

        // animate requeues itself through Actions.run at the end of each cycle. Clearing first
        // keeps exactly one cycle queued at a time.
        helpHandImage.clearActions();

        // Points are offsets from the button's center. Before the click, the top point is (+53,
        // +20) and the bottom point (+38, 0); after the click, both move by +10 x and +20 y.
        float upX = button.getX(Align.center) + ScaleHelper.scale(clicked ? 63 : 53);
        float upY = button.getY(Align.center) + ScaleHelper.scale(clicked ? 40 : 20);
        float upDX = button.getX(Align.center) + ScaleHelper.scale(clicked ? 48 : 38);
        float upDY = button.getY(Align.center) + ScaleHelper.scale(clicked ? 20 : 0);

        // One cycle lasts about 1.1 s: a 0.1 s fade-in, 0.5 s up to scale 0.9 and 10°, then 0.5 s
        // back to scale 1 and 0°. The hand's top edge tracks each point.
        helpHandImage.addAction(Actions.sequence(
                Actions.fadeIn(.1f),
                Actions.parallel(
                        Actions.moveToAligned(upX, upY, Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(0.9f, 0.9f, 0.5f, Interpolation.fade),
                        Actions.rotateTo(10f, 0.5f, Interpolation.smooth)),
                Actions.parallel(
                        Actions.moveToAligned(upDX, upDY, Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(1f, 1f, 0.5f, Interpolation.fade),
                        Actions.rotateTo(0f, 0.5f, Interpolation.smooth)
                ),
                Actions.run(this::animate)
        ));
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        UIStack.controllerClosed();
    }

    /**
     * maxY is the game height minus 72, 43 and the bottom inset. For example, a height of 700 at
     * scale 1 with no inset gives 585, which exceeds 480, so the result is 222 + 154 = 376;
     * otherwise it is 222 + 127 = 349.
     */
    private float CalculateButtonY() {

        float maxY = DiggerGame.getGameHeight() - ScaleHelper.scale(72f) - ScaleHelper.scale(43) - safeArea.bottom;
        float y = ScaleHelper.scale(222f);
        return (maxY > ScaleHelper.scale(480f) ? ScaleHelper.scale(154f) : ScaleHelper.scale(127f)) + y;
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;

        button.setPosition(0, safeArea.bottom, Align.bottomLeft);

        helpHandImage.setPosition(getWidth() * 0.10f, ScaleHelper.scale(-120) + safeArea.bottom);

        // The bubble's top edge is placed 90 scaled units above the button Y, lowered by the top
        // inset, at 35% of the width.
        float helpViewsY = CalculateButtonY() + ScaleHelper.scale(90) - safeArea.top;
        helpViewGroup.setPosition(getWidth() * 0.35f, helpViewsY, Align.top);
    }

    private void onButtonClick() {

        if (clicked) {
            CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("PETS_OPEN");
            CoreManager.getInstance().getTutorialManager().invokePetsOpenEvent();

            closeRequest();
        } else {
            clicked = true;
            CoreManager.getInstance().getTutorialManager().invokeLevelingOpenEvent();

            helpViewGroup.setVisible(true);
            // On the first click, the hit area grows to 149x109 and is bottom-centered 30 units
            // above the computed button Y.
            button.setSize(ScaleHelper.scale(149), ScaleHelper.scale(109));
            button.setPosition(getWidth() / 2, CalculateButtonY() + ScaleHelper.scale(30), Align.bottom);

            // The hand's bottom-right corner is placed 30 units past the right edge. The running
            // cycle then animates it toward the new post-click points.
            helpHandImage.setPosition(getWidth() + ScaleHelper.scale(30), CalculateButtonY() + ScaleHelper.scale(30), Align.bottomRight);

        }
    }

    private void createViews(AssetManager assetManager) {

        TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());
        createHelpViews(atlas);
        createHand(atlas);
        // The button is added last so it is the topmost child, and scene2d hit-testing finds it
        // before the hand or bubble.
        createButton();
    }

    private void createHelpViews(TextureAtlas atlas) {

        helpViewGroup = new Group();
        ScaleHelper.setSize(helpViewGroup, 237, 236);

        helpViewGroup.setOrigin(Align.center);
        // The bubble group is flipped 180°. The inner text group is rotated 190°, so the text ends
        // up at a net 10° tilt (180 + 190 = 370).
        helpViewGroup.setRotation(180f);
        helpViewGroup.setPosition(getWidth() * 0.45f, CalculateButtonY() - safeArea.top, Align.top);
        addActor(helpViewGroup);
        // The bubble stays hidden until the first click.
        helpViewGroup.setVisible(false);

        Image bubbleImage = new Image(atlas.findRegion("big_help_cloud_leftside"));
        bubbleImage.setSize(helpViewGroup.getWidth(), helpViewGroup.getHeight());
        helpViewGroup.addActor(bubbleImage);


        Group group = new Group();
        ScaleHelper.setSize(group, 207, 114);
        group.setPosition(helpViewGroup.getWidth() / 2, helpViewGroup.getHeight() / 2 + ScaleHelper.scale(35), Align.center);
        group.setOrigin(Align.center);
        group.setRotation(180f + 10f);
        helpViewGroup.addActor(group);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = new Color(Color.BLACK);

        Label label = new Label(LocalizationManager.get("PET_TUTORIAL_OPEN_TEXT"), style);
        label.setFontScale(ScaleHelper.scaleFont(16));

        label.pack();
        // After pack, the label is stretched to the 207x114 box so that center alignment and
        // wrapping work inside it.
        label.setSize(group.getWidth(), group.getHeight());
        label.setAlignment(Align.center);
        label.setWrap(true);

        group.addActor(label);
    }

    private void createHand(TextureAtlas atlas) {

        final TextureAtlas.AtlasRegion region = atlas.findRegion("big_help_hand");
        helpHandImage = new Image(region);
        ScaleHelper.setSize(helpHandImage, 120.4f, 135.02f);
        // The hand starts 120 scaled units below the bottom edge, off screen.
        helpHandImage.setPosition(getWidth() * 0.10f, ScaleHelper.scale(-120));

        addActor(helpHandImage);
    }

    private void createButton() {

        button = new Actor();
        ScaleHelper.setSize(button, 77, 77);
        button.setPosition(0, safeArea.bottom, Align.bottomLeft);

        button.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);
                onButtonClick();
            }
        });

        addActor(button);
    }
}
