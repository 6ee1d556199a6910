/*
 * Shows the tutorial step that follows a finished teleport. It is a full-screen alert with a
 * speech cloud of localized text, a pointing hand over its shadow, and an invisible tap area at
 * the bottom right. The views are built once in the constructor, and applySafeArea later moves the
 * button, hand and cloud. The capture listener and the button both call closeRequest, whose
 * override runs the base close, reports the step to analytics and completes the teleport tutorial.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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

public class AlertTutorialTeleportCompleteController extends AlertController implements ISafeAreaSlave {

    private Group helpViewGroup;
    private Image helpHandImage;
    private Image handShadow;
    private Actor button;
    private SafeArea safeArea = SafeArea.NONE;

    public AlertTutorialTeleportCompleteController(AlertContainerController containerController, final AssetManager assetManager) {
        super(containerController);

        // The alert covers the whole container, so a touch anywhere hits this group or one of its
        // children, and the capture listener below sees it.
        setSize(containerController.getWidth(), containerController.getHeight());

        createViews(assetManager);
        // Any touch on the alert closes it
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false leaves the event unhandled, so after this capture-phase close it
                // still travels on to the touched child.
                closeRequest();
                return false;
            }
        });
    }

    /**
     * Nothing to refresh here: all content is set once, in createViews.
     */
    @Override
    protected void updateView() {

    }

    @Override
    protected void startWork() {
        super.startWork();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Only the button uses safeArea.bottom. The hand and cloud are placed from the vertical
        // centre, which replaces their creation-time spots. Example: with height 800 and scale 1,
        // the cloud's bottom centre lands at y = 300 and the hand's bottom-left corner at y = 200.
        this.safeArea = safeArea;

        // The button's right edge sits 116 scaled units left of the alert's right edge. With its
        // 87-unit width, its left edge is 203 units in.
        button.setPosition(getWidth() - ScaleHelper.scale(116), safeArea.bottom, Align.bottomRight);
        helpHandImage.setPosition(ScaleHelper.scale(54), getHeight() / 2 - ScaleHelper.scale(200), Align.bottomLeft);
        helpViewGroup.setPosition(getWidth() / 2 - ScaleHelper.scale(22), getHeight() / 2 - ScaleHelper.scale(100), Align.bottom);
    }

    private void createViews(final AssetManager assetManager) {
        // The alert sprite pack must already be loaded into the AssetManager, because get throws
        // if it is not.
        final TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        createHelpViews(atlas);
        // Children are added as cloud, hand, shadow, then button, so the button sits on top for
        // both drawing and hit testing.
        createHand(atlas);
        createButton();
    }

    private void createHelpViews(final TextureAtlas atlas) {
        helpViewGroup = new Group();
        // Sizes are given in unscaled units and ScaleHelper converts them. The background image
        // then copies the group's scaled size.
        ScaleHelper.setSize(helpViewGroup, 237, 236);
        helpViewGroup.setPosition(getWidth() / 2 - ScaleHelper.scale(22), ScaleHelper.scale(20), Align.bottom);
        addActor(helpViewGroup);

        Image backgroundImage = new Image(atlas.findRegion("big_help_cloud_leftside"));
        backgroundImage.setSize(helpViewGroup.getWidth(), helpViewGroup.getHeight());
        helpViewGroup.addActor(backgroundImage);

        final Group labelGroup = new Group();
        ScaleHelper.setSize(labelGroup, 207, 134);
        // With Align.top, the label box's top edge sits 26 units below the cloud's top. At scale 1
        // the 134-unit box therefore ends 236 - 26 - 134 = 76 units above the cloud's bottom.
        labelGroup.setPosition(helpViewGroup.getWidth() / 2, helpViewGroup.getHeight() - ScaleHelper.scale(26), Align.top);
        labelGroup.setOrigin(Align.center);
        // The rotation turns around the centre set just above, and positive degrees turn
        // counter-clockwise, so the text tilts with the cloud.
        labelGroup.setRotation(10);
        helpViewGroup.addActor(labelGroup);

        final Label.LabelStyle helpLabelStyle = new Label.LabelStyle();
        helpLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        helpLabelStyle.fontColor = new Color(Color.BLACK);
        Label label = new Label(LocalizationManager.get("TUTORIAL_TELEPORT_OPENED"), helpLabelStyle);
        label.setFontScale(ScaleHelper.scaleFont(16f));
        // pack computes the preferred size, which setSize then replaces with the group's 207 by
        // 134 box. With wrap on, the text breaks inside that width and is centred.
        label.pack();
        label.setSize(labelGroup.getWidth(), labelGroup.getHeight());
        label.setAlignment(Align.center);
        label.setWrap(true);
        labelGroup.addActor(label);
    }

    private void createHand(final TextureAtlas atlas) {
        helpHandImage = new Image(atlas.findRegion("big_help_hand"));
        ScaleHelper.setSize(helpHandImage, 107, 120);
        // A y of -120 puts the 120-unit-tall hand fully below the alert's bottom edge until
        // applySafeArea moves it.
        helpHandImage.setPosition(getWidth() * 0.5f, ScaleHelper.scale(-120));
        addActor(helpHandImage);

        handShadow = new Image(atlas.findRegion("help_hand_shadow"));
        ScaleHelper.setSize(handShadow, 163, 180);
        // The shadow ignores touches, so it never takes taps meant for actors beneath it.
        handShadow.setTouchable(Touchable.disabled);
        addActor(handShadow);

        // The shadow was added after the hand, so this call draws the hand over it.
        helpHandImage.toFront();
    }

    @Override
    public void closeRequest() {
        // The base close runs first. The analytics report and the tutorial completion then follow
        // on every call, from either the capture listener or the button.
        super.closeRequest();

        CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("TELEPORT_COMPLETED");
        CoreManager.getInstance().getTutorialManager().completeTeleportTutorial();
    }

    private void createButton() {
        button = new Actor();
        ScaleHelper.setSize(button, 87, 77);
        // This is the creation-time placement at the very bottom; applySafeArea later lifts it by
        // the safe bottom inset.
        button.setPosition(getWidth() - ScaleHelper.scale(116), ScaleHelper.scale(0), Align.bottomRight);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // A bare Actor draws nothing, so this is an invisible tap area; a full click plays
                // the sound before closing.
                AudioHelper.playSound(SoundType.filling);
                closeRequest();
            }
        });
        addActor(button);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true without calling closeRequest, so the back key skips the close path and the
        // tutorial step is not recorded.
        return true;
    }
}
