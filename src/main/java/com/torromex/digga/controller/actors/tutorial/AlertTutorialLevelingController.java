/*
 * Shows a tutorial step that asks for a tap on a fixed spot at the bottom-left, with a mirrored
 * speech cloud of localized text and a looping hand and shadow pointing at that spot. Unlike
 * AlertTutorialHelpButtonController, the tap target is an invisible button of fixed design size,
 * and updateView does nothing. applySafeArea lifts the cloud, button and hand by the bottom inset.
 * startWork begins the animation loop, which recomputes its points from the button on each pass. A
 * tap plays a sound and closes the alert, then completes the step and fires its event.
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

public class AlertTutorialLevelingController extends AlertController implements ISafeAreaSlave {

    private Image handShadow;
    private Group helpViewGroup;
    private Actor button;
    private Image helpHandImage;

    private SafeArea safeArea = SafeArea.NONE;

    public AlertTutorialLevelingController(AlertContainerController container, AssetManager assets) {
        super(container);
        setSize(container.getWidth(), container.getHeight());
        createViews(assets);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
        // Each position repeats the one set at creation, shifted up by safeArea.bottom; a second
        // call replaces the shift rather than adding to it.
        helpViewGroup.setPosition(ScaleHelper.scale(-6), ScaleHelper.scale(26) + safeArea.bottom, Align.bottomLeft);
        button.setPosition(ScaleHelper.scale(-6), safeArea.bottom);
        // The other two lines add safeArea.bottom to already scaled values, while this call takes
        // the same unscaled numbers as createHand, so the inset goes through downscale here.
        ScaleHelper.setPosition(helpHandImage, 42, -117 + ScaleHelper.downscale(safeArea.bottom), Align.bottomLeft);
    }

    @Override
    protected void startWork() {
        super.startWork();
        animate();
    }

    /**
     * Nothing is read from the alert info; every position is fixed or comes from applySafeArea.
     */
    @Override
    protected void updateView() {}

    private void animate() {
        helpHandImage.clearActions();
        handShadow.clearActions();

        // Points are measured from the button's right edge and bottom. With the right edge at 81
        // and the bottom at 0, ignoring scaling, p is (104, 50) and v is (109, 40).
        float px = button.getX(Align.topRight) + ScaleHelper.scale(23);
        float py = button.getY() + ScaleHelper.scale(50);

        float vx = button.getX(Align.topRight) + ScaleHelper.scale(28);
        float vy = button.getY() + ScaleHelper.scale(40);

        // There is no fade-in step, so a pass lasts 2 seconds before the run restarts animate with
        // fresh points.
        helpHandImage.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(px, py, Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(0.9f, 0.9f, 0.5f, Interpolation.fade),
                        Actions.rotateTo(10f, 0.5f, Interpolation.smooth)
                ),
                Actions.parallel(
                        Actions.moveToAligned(vx, vy, Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(1f, 1f, 0.5f, Interpolation.fade),
                        Actions.rotateTo(0f, 0.5f, Interpolation.smooth)
                ),
                Actions.delay(1),
                Actions.run(this::animate)
        ));

        // forever would repeat this 2-second cycle, but each restart of animate clears it first,
        // so the shadow is rebuilt on every pass in step with the hand.
        handShadow.addAction(Actions.forever(Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(px + ScaleHelper.scale(0), py + ScaleHelper.scale(80), Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(0.5f, 0.5f, 0.5f, Interpolation.fade),
                        Actions.alpha(1f, 0.5f)
                ),
                Actions.parallel(
                        Actions.moveToAligned(vx + ScaleHelper.scale(5), vy + ScaleHelper.scale(6), Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(1f, 1f, 0.5f, Interpolation.fade),
                        Actions.alpha(0.5f, 0.5f)
                ),
                Actions.delay(1)
        )));
    }

    private void createViews(AssetManager assets) {
        TextureAtlas alertTextureAtlas = assets.get(TextureHelper.getAlertSpritePackPath());

        // This order sets the draw order: cloud at the back, hand and shadow above it, and the
        // button last, so it is hit-tested before the images.
        createHelpViews(alertTextureAtlas);
        createHand(alertTextureAtlas);
        createButton();
    }

    private void createHelpViews(TextureAtlas alertTextureAtlas) {
        helpViewGroup = new Group();
        ScaleHelper.setSize(helpViewGroup, 237, 236);
        helpViewGroup.setPosition(ScaleHelper.scale(-6), ScaleHelper.scale(26), Align.bottomLeft);
        addActor(helpViewGroup);

        // negative width mirrors the cloud horizontally
        Image cloudImage = new Image(alertTextureAtlas.findRegion("big_help_cloud_rightside"));
        cloudImage.setSize(-helpViewGroup.getWidth(), helpViewGroup.getHeight());
        // Shifting x by the full width lets the mirrored image cover the same 0-to-width span as
        // the group.
        cloudImage.setX(helpViewGroup.getWidth());
        helpViewGroup.addActor(cloudImage);


        Group labelGroup = new Group();
        ScaleHelper.setSize(labelGroup, 191, 114);
        // The label box is centred horizontally with its top 37 units below the group's top, then
        // tilted 10 degrees about its own centre.
        labelGroup.setPosition(helpViewGroup.getWidth() / 2, helpViewGroup.getHeight() - ScaleHelper.scale(37), Align.top);
        labelGroup.setOrigin(Align.center);
        labelGroup.setRotation(10f);
        helpViewGroup.addActor(labelGroup);


        Label.LabelStyle textStyle = new Label.LabelStyle();
        textStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        textStyle.fontColor = new Color(Color.BLACK);
        Label label = new Label(LocalizationManager.get("T_LEVELING_OPEN_DETAILS"), textStyle);

        label.setFontScale(ScaleHelper.scaleFont(16));
        // The text is measured at the scaled font first; the fixed box and wrap below then decide
        // the final layout.
        label.pack();

        label.setSize(labelGroup.getWidth(), labelGroup.getHeight());
        label.setAlignment(Align.center);
        label.setWrap(true);
        labelGroup.addActor(label);
    }

    private void createHand(TextureAtlas alertTextureAtlas) {
        helpHandImage = new Image(alertTextureAtlas.findRegion("big_help_hand"));
        ScaleHelper.setSize(helpHandImage, 107, 120);
        // The hand starts 117 design units below the alert's bottom edge until animate moves it to
        // the button.
        ScaleHelper.setPosition(helpHandImage, 42, -117, Align.bottomLeft);
        addActor(helpHandImage);

        handShadow = new Image(alertTextureAtlas.findRegion("help_hand_shadow"));
        ScaleHelper.setSize(handShadow, 163, 180);
        handShadow.setTouchable(Touchable.disabled);
        // No position is set, so the shadow stays at the origin until animate moves it.
        addActor(handShadow);

        helpHandImage.toFront();
    }

    private void createButton() {
        button = new Actor();
        // At 87 by 77 design units from x -6, the button spans -6 to 81 horizontally until
        // applySafeArea lifts it.
        ScaleHelper.setSize(button, 87, 77);
        ScaleHelper.setPosition(button, -6, 0);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.filling);
                // closeRequest runs before the analytics report and the tutorial manager update,
                // so the step is completed and its event fired after the alert has asked to close.
                closeRequest();
                CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("LEVELING_OPEN");
                TutorialManager tutorialManager = CoreManager.getInstance().getTutorialManager();
                tutorialManager.completeLevelingOpen();
                tutorialManager.invokeLevelingOpenEvent();
            }
        });
        addActor(button);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
