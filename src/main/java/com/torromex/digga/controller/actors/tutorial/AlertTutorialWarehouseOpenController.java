/*
 * Shows the tutorial step that opens the warehouse. It is a full-screen alert with a speech cloud
 * of localized text, a hand that keeps tapping toward an invisible button, and the hand's shadow
 * moving with it. Views are built in the constructor, startWork starts the animation, and
 * applySafeArea moves the button, hand and cloud. Each animation cycle reads the button's position
 * afresh, so the hand follows wherever applySafeArea last put it. A click on the button closes the
 * alert, reports the step to analytics, completes the warehouse tutorial step and then fires the
 * warehouse-open event.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.tutorial.TutorialManager;

public class AlertTutorialWarehouseOpenController extends AlertController implements ISafeAreaSlave {

    private Group helpViewGroup;
    private Image helpHandImage;
    private Image handShadow;
    private Actor button;
    private SafeArea safeArea = SafeArea.NONE;

    public AlertTutorialWarehouseOpenController(AlertContainerController containerController, final AssetManager assetManager) {
        super(containerController);

        setSize(containerController.getWidth(), containerController.getHeight());

        // No capture listener is added, so within this class only the button's click calls
        // closeRequest.
        createViews(assetManager);
    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void startWork() {
        super.startWork();
        // The animation starts after the base startWork and aims at wherever the button is at that
        // moment.
        animate();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;

        // Centres the button horizontally at the safe bottom edge, replacing its creation-time
        // bottom-right spot. The next animate cycle aims the hand here.
        button.setPosition(getWidth() / 2, safeArea.bottom, Align.bottom);
        // The hand's bottom sits 70 scaled units below the safe bottom, so it starts partly hidden
        // until the animation lifts it.
        helpHandImage.setPosition(getWidth() * 0.5f, ScaleHelper.scale(-70) + safeArea.bottom, Align.bottomLeft);
        helpViewGroup.setPosition(getWidth() / 2 - ScaleHelper.scale(22), ScaleHelper.scale(48) + safeArea.bottom, Align.bottom);
    }

    private void animate() {
        // Clearing both actors first keeps actions from stacking when animate re-runs itself each
        // cycle or is started again from startWork.
        helpHandImage.clearActions();
        handShadow.clearActions();
        // Targets use Align.top, so the hand's top centre moves to them. Example at scale 1, with
        // the button's right edge at 500 and bottom at 0: the hand goes to (523, 60), then to
        // (528, 45). Along the way it shrinks to 0.9 and turns to 10 degrees, then returns to
        // scale 1 and 0 degrees.
        float moveXFirst = button.getX(Align.right) + ScaleHelper.scale(23);
        float moveYFirst = button.getY() + ScaleHelper.scale(60);

        float moveXSecond = button.getX(Align.right) + ScaleHelper.scale(28);
        float moveYSecond = button.getY() + ScaleHelper.scale(45);
        // The hand animation restarts itself, the shadow loops on its own
        helpHandImage.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(moveXFirst, moveYFirst, Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(0.9f, 0.9f, 0.5f, Interpolation.fade),
                        Actions.rotateTo(10f, 0.5f, Interpolation.smooth)
                ),
                Actions.parallel(
                        Actions.moveToAligned(moveXSecond, moveYSecond, Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(1f, 1f, 0.5f, Interpolation.fade),
                        Actions.rotateTo(0f, 0.5f, Interpolation.smooth)
                ),
                Actions.delay(1f),
                Actions.run(this::animate)
        ));

        // One hand cycle lasts 0.5 + 0.5 + 1 = 2 seconds, as long as one shadow loop, and each
        // re-run of animate clears and restarts the shadow, which keeps the two in step. The
        // shadow first goes 80 units above the hand's first target at half scale and full alpha.
        // It then goes 5 right and 6 up of the second target at full scale and half alpha.
        handShadow.addAction(Actions.forever(Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(moveXFirst + ScaleHelper.scale(0), moveYFirst + ScaleHelper.scale(80), Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(0.5f, 0.5f, 0.5f, Interpolation.fade),
                        Actions.alpha(1, 0.5f)
                ),
                Actions.parallel(
                        Actions.moveToAligned(moveXSecond + ScaleHelper.scale(5), moveYSecond + ScaleHelper.scale(6), Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(1f, 1f, 0.5f, Interpolation.fade),
                        Actions.alpha(0.5f, 0.5f)
                ),
                Actions.delay(1f)
        )));
    }

    private void createViews(final AssetManager assetManager) {
        // The alert sprite pack must already be loaded into the AssetManager, because get throws
        // if it is not.
        final TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        createHelpViews(atlas);
        createHand(atlas);
        // Children are added as cloud, hand, shadow, then button, so the button is topmost for hit
        // testing.
        createButton();
    }

    private void createHelpViews(final TextureAtlas atlas) {
        helpViewGroup = new Group();
        ScaleHelper.setSize(helpViewGroup, 237, 236);
        // This is the creation-time height; applySafeArea adds the safe bottom inset on top of the
        // same 48 units.
        helpViewGroup.setPosition(getWidth() / 2 - ScaleHelper.scale(22), ScaleHelper.scale(48), Align.bottom);
        addActor(helpViewGroup);

        Image backgroundImage = new Image(atlas.findRegion("big_help_cloud_rightside"));
        backgroundImage.setSize(helpViewGroup.getWidth(), helpViewGroup.getHeight());
        helpViewGroup.addActor(backgroundImage);

        final Group labelGroup = new Group();
        ScaleHelper.setSize(labelGroup, 207, 134);
        labelGroup.setPosition(helpViewGroup.getWidth() / 2, helpViewGroup.getHeight() - ScaleHelper.scale(26), Align.top);
        labelGroup.setOrigin(Align.center);
        // Tilts the text 10 degrees clockwise around the centre set above, opposite to the
        // teleport cloud.
        labelGroup.setRotation(-10);
        helpViewGroup.addActor(labelGroup);

        final Label.LabelStyle helpLabelStyle = new Label.LabelStyle();
        helpLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        helpLabelStyle.fontColor = new Color(Color.BLACK);
        Label label = new Label(LocalizationManager.get("T_WAREHOUSE_OPEN_DETAILS"), helpLabelStyle);
        label.setFontScale(ScaleHelper.scaleFont(16f));
        // pack gives the preferred size, which setSize replaces with the fixed box, so the wrapped
        // text stays within 207 units.
        label.pack();
        label.setSize(labelGroup.getWidth(), labelGroup.getHeight());
        label.setAlignment(Align.center);
        label.setWrap(true);
        labelGroup.addActor(label);
    }

    private void createHand(final TextureAtlas atlas) {
        helpHandImage = new Image(atlas.findRegion("big_help_hand"));
        ScaleHelper.setSize(helpHandImage, 107, 120);
        // At y = -120, the 120-unit-tall hand starts fully below the bottom edge; applySafeArea
        // and animate move it later.
        helpHandImage.setPosition(getWidth() * 0.4f, ScaleHelper.scale(-120), Align.bottomLeft);
        addActor(helpHandImage);

        handShadow = new Image(atlas.findRegion("help_hand_shadow"));
        ScaleHelper.setSize(handShadow, 163, 180);
        // The shadow ignores touches, so it never blocks taps on the button or other actors
        // beneath it.
        handShadow.setTouchable(Touchable.disabled);
        addActor(handShadow);

        // The shadow was added after the hand, so this call draws the hand over it.
        helpHandImage.toFront();
    }

    private void createButton() {
        button = new Actor();
        ScaleHelper.setSize(button, 87, 77);
        // This creation-time spot is at the bottom right; applySafeArea centres the button
        // instead.
        button.setPosition(getWidth() - ScaleHelper.scale(116), ScaleHelper.scale(0), Align.bottomRight);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.filling);
                // The alert closes first and analytics follows. completeWarehouseOpen is called
                // before invokeWarehouseOpenEvent, so anything the event triggers runs after the
                // completion call.
                closeRequest();
                CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("WAREHOUSE_OPEN");
                final TutorialManager tutorialManager = CoreManager.getInstance().getTutorialManager();
                tutorialManager.completeWarehouseOpen();
                tutorialManager.invokeWarehouseOpenEvent();
            }
        });
        addActor(button);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true without closing, so the back key leaves this step open and unrecorded.
        return true;
    }
}
