/*
 * Shows a tutorial overlay that places its own green sell button exactly over a real actor
 * supplied through the alert's info, so the player taps this copy while the real actor stays
 * underneath. updateView fetches that actor, and act then copies the actor's size and stage
 * position onto the button on every frame, keeping a glare centred on it. Touches on the copy are
 * forwarded to the real actor. A click closes the alert, reports the step to analytics and the
 * tutorial manager, and plays a completion sound. A looping hand-and-shadow animation started by
 * startWork points at the button, and a rotated speech cloud hangs from the top edge, lowered by
 * the safe area.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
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
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.tutorial.TutorialManager;
import com.torromex.digga.view.ActorGlare;

public class AlertTutorialWarehouseSellController extends AlertController implements ISafeAreaSlave {

    private Button button;

    private Group helpViewGroup;
    /**
     * The real actor this alert covers, read from alert info in updateView; it must be set before
     * act runs or the button is touched, because both dereference it.
     */
    private Actor outerActor;

    private Image helpHand;
    private Image handShadow;
    private ActorGlare glare;

    public AlertTutorialWarehouseSellController(final AlertContainerController parentController, final AssetManager assetManager) {
        super(parentController);

        setSize(parentController.getWidth(), parentController.getHeight());

        button = createButton(assetManager);
        // Starting spot only; act overrides both size and position from outerActor on every frame.
        button.setPosition(getWidth(), ScaleHelper.scale(134), Align.bottomRight);

        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Closes the alert first, then records the step: the tutorial manager is told of
                // the sell event before the step is marked complete.
                closeRequest();

                CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("MINERAL_SELL");

                CoreManager.getInstance().getAnalyticsManager().tutorialStep3Passed();
                TutorialManager tutorialManager = CoreManager.getInstance().getTutorialManager();
                tutorialManager.invokeWarehouseSellEvent();
                tutorialManager.completeWarehouseSell();

                AudioHelper.playSound(SoundType.complete);
            }
        });

        addActor(button);

        glare = new ActorGlare();
        glare.setGlareWeight(ScaleHelper.scale(18));
        // Sized once from the button as created here, 4 scaled units narrower; act repositions the
        // glare every frame but never resizes it.
        glare.setSize(button.getWidth() - ScaleHelper.scale(4), button.getHeight());
        addActor(glare);

        createHelpViewCloud(assetManager);

        TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());
        helpHand = new Image(atlas.findRegion("big_help_hand"));
        ScaleHelper.setSize(helpHand, 107, 120);
        helpHand.setTouchable(Touchable.disabled);
        addActor(helpHand);

        handShadow = new Image(atlas.findRegion("help_hand_shadow"));
        ScaleHelper.setSize(handShadow, 163, 180);
        handShadow.setTouchable(Touchable.disabled);
        addActor(handShadow);

        // The shadow was added after the hand and would otherwise draw over it, so toFront puts
        // the hand back on top.
        helpHand.toFront();

        // Tells the tutorial manager that this step was shown as soon as the alert is built, not
        // when it starts working.
        CoreManager.getInstance().getTutorialManager().warehouseSellShowed();
    }

    @Override
    protected void startWork() {
        super.startWork();

        animate();
    }

    /**
     * Each pass lasts 2 seconds (0.5 lift, 0.5 press, 1 wait) and ends by calling itself, so
     * targets are re-read from the button's current position every cycle. Clearing actions first
     * keeps a new pass from stacking on the old one and restarts the shadow's forever loop in step
     * with the hand.
     */
    private void animate(){
        helpHand.clearActions();
        handShadow.clearActions();

        // Targets are the hand's top-centre point, just right of the button. For a button with its
        // right edge at 300 and bottom at 100 at scale 1, the hand moves from (310, 140) in the
        // raised pose to (315, 116) in the pressed pose.
        float x = button.getX(Align.right) + ScaleHelper.scale(10);
        float y = button.getY() + ScaleHelper.scale(40);

        float x2 = button.getX(Align.right) + ScaleHelper.scale(15);
        float y2 = button.getY() + ScaleHelper.scale(16);

        helpHand.addAction(Actions.sequence(
                Actions.parallel(Actions.moveToAligned(x, y, Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(0.9f, 0.9f, 0.5f, Interpolation.fade),
                        Actions.rotateTo(10, 0.5f, Interpolation.smooth)),
                Actions.parallel(Actions.moveToAligned(x2, y2, Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(1, 1, 0.5f, Interpolation.fade),
                        Actions.rotateTo(0, 0.5f, Interpolation.smooth)),
                Actions.delay(1f),
                Actions.run(this::animate)));

        // The shadow trails the hand: it starts 80 scaled units above the raised point at half
        // size and full opacity, then settles 5 right and 6 above the pressed point at full size
        // and half opacity.
        handShadow.addAction(Actions.forever(Actions.sequence(
                Actions.parallel(Actions.moveToAligned(x + ScaleHelper.scale(0), y + ScaleHelper.scale(80), Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(0.5f, 0.5f, 0.5f, Interpolation.fade),
                        Actions.alpha(1, 0.5f)),
                Actions.parallel(Actions.moveToAligned(x2 + ScaleHelper.scale(5), y2 + ScaleHelper.scale(6), Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(1, 1, 0.5f, Interpolation.fade),
                        Actions.alpha(.5f, 0.5f)),
                Actions.delay(1f)
        )));
    }

    private void createHelpViewCloud(final AssetManager assetManager){
        helpViewGroup = new Group();
        ScaleHelper.setSize(helpViewGroup, 237, 236);
        // The cloud's top centre sits on the alert's top edge, 30 scaled units left of centre;
        // applySafeArea repeats this placement lowered by the inset.
        helpViewGroup.setPosition(getWidth() / 2f - ScaleHelper.scale(30), getHeight(), Align.top);
        addActor(helpViewGroup);

        Image cloud = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "big_help_cloud_rightside"));
        cloud.setSize(helpViewGroup.getWidth(), helpViewGroup.getHeight());
        helpViewGroup.addActor(cloud);

        // container for text with correct sizes
        Group container = new Group();
        ScaleHelper.setSize(container, 207, 114);
        container.setPosition(helpViewGroup.getWidth() / 2f, helpViewGroup.getHeight() - ScaleHelper.scale(40), Align.top);
        // The origin is centred before the -10 degree tilt so the text box turns about its middle
        // and not its bottom-left corner.
        container.setOrigin(Align.center);
        container.setRotation(-10);
        helpViewGroup.addActor(container);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = new Color(Color.BLACK);

        Label infoLabel = new Label(LocalizationManager.get("ALERT_TUTORIAL_WAREHOUSE_SELL"), style);
        infoLabel.setFontScale(ScaleHelper.scaleFont(16f));
        infoLabel.pack();
        // Packed first to apply the font scale, then stretched to the container; with wrap on,
        // long text breaks into lines inside 207 by 114 scaled units.
        infoLabel.setSize(container.getWidth(), container.getHeight());
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);
        container.addActor(infoLabel);

        // Disabling touch on the whole cloud group lets taps pass through it to the actors
        // beneath.
        helpViewGroup.setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Tracks outerActor each frame: its local origin goes to stage coordinates and then into
        // this alert's coordinates. If the real actor's bottom-left is at stage (300, 120) and
        // this alert sits at stage (0, 20), the copy is placed at (300, 100).
        button.setSize(outerActor.getWidth(), outerActor.getHeight());
        Vector2 outerPos = stageToLocalCoordinates(outerActor.localToStageCoordinates(new Vector2(0,0)));
        button.setPosition(outerPos.x, outerPos.y);
        glare.setPosition(button.getX(Align.center), button.getY(Align.center), Align.center);
    }

    @Override
    protected void updateView() {
        // The actor is expected under the tutorialActor key of the alert info and is cast to
        // Actor.
        outerActor = (Actor) getAlert().alertInfo.get(AlertInfo.tutorialActor.key);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Only the vertical placement changes, moving the cloud down by the top inset.
        helpViewGroup.setPosition(getWidth() / 2f - ScaleHelper.scale(30), getHeight() - safeArea.top, Align.top);
    }

    private Button createButton(final AssetManager assetManager) {
        final TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = Color.WHITE;
        style.disabledFontColor = new Color(0xcbcbcbff);

        // Borders of 20 on each side keep the corners unstretched. The patch is scaled so its
        // total height fits 50 scaled units, and the same ratio goes to the disabled patch so both
        // states match.
        NinePatch ninePatch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_green"), 20, 20, 20, 20);

        float ratio = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(50), ninePatch.getTotalHeight());
        ninePatch.scale(ratio, ratio);

        style.up = new NinePatchDrawable(ninePatch);

        NinePatch ninePatch2 = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_inactive"), 20, 20, 20, 20);

        ninePatch2.scale(ratio, ratio);

        style.disabled = new NinePatchDrawable(ninePatch2);

        final TextButton sellButton = new TextButton(null, style);
        sellButton.getLabel().setFontScale(ScaleHelper.scaleFont(16));
        sellButton.getLabel().pack();

        sellButton.setText(LocalizationManager.get("WAREHOUSE_BUTTON_SELL"));

        // Each default pad is multiplied by ScaleHelper.downscale(ratio) before packing.
        sellButton.pad(sellButton.getPadTop() * ScaleHelper.downscale(ratio), sellButton.getPadLeft() * ScaleHelper.downscale(ratio),
                sellButton.getPadBottom() * ScaleHelper.downscale(ratio), sellButton.getPadRight() * ScaleHelper.downscale(ratio));
        sellButton.pack();
        // Height is fixed at 37 scaled units and width is kept at no less than 88, so a caption
        // that packs to 70 still gives an 88-wide button.
        ScaleHelper.setActorScaledHeight(sellButton, 37);
        sellButton.setWidth(Math.max(sellButton.getWidth(), ScaleHelper.scale(88)));

        sellButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A new touch while already pressed cancels the earlier press before this one is
                // handled.
                if (this.isPressed()) {
                    this.cancel();
                }

                sellButton.setColor(new Color(0xddddddff));
                // The same InputEvent is forwarded to the real actor through postRunnable, so it
                // runs after the current dispatch. The real actor is also nudged down 2 scaled
                // units, and since act copies its position, the button drops with it.
                Gdx.app.postRunnable(() -> outerActor.fire(event));

                outerActor.setY(outerActor.getY() - ScaleHelper.scale(2));
                glare.setVisible(false);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Restores the tint and glare, then forwards the release to the real actor the
                // same way as the press.
                super.touchUp(event, x, y, pointer, button);
                sellButton.setColor(Color.WHITE);

                glare.setVisible(true);

                Gdx.app.postRunnable(() -> outerActor.fire(event));
            }
        });

        addActor(sellButton);
        return sellButton;
    }
}
