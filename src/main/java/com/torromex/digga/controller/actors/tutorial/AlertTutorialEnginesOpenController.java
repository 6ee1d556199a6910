/*
 * Shows a tutorial step that highlights a target actor from the alert info with a glare and places
 * a tilted speech cloud of localized text beside it. The base class keeps the invisible button
 * over the target each frame. act then centres the glare on that button, and updateOtherViews
 * moves the cloud along with it. A tap plays a sound and closes the alert. closeRequest then
 * reports the step, completes and announces it in the tutorial manager, and blocks interstitial
 * ads.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.tutorial.TutorialManager;
import com.torromex.digga.view.ActorGlare;

public class AlertTutorialEnginesOpenController extends AlertTutorialHelpButtonController {

    private Group helpViewGroup;
    /**
     * Set by createViews while the base constructor runs; because this field has no initializer,
     * it is not reset to null once that constructor returns.
     */
    private ActorGlare glare;

    public AlertTutorialEnginesOpenController(AlertContainerController container, AssetManager assets) {
        super(container, assets);

        createHelpViewCloud(assets);
    }

    @Override
    public void act(float dt) {
        super.act(dt);

        glare.setPosition(button.getX(Align.center), button.getY(Align.center), Align.center);
    }

    @Override
    protected void updateView() {
        // outerActor is known only after super.updateView; the glare takes the target's height and
        // its width less 4 scaled units.
        super.updateView();

        // scale glare
        glare.setSize(outerActor.getWidth() - ScaleHelper.scale(4), outerActor.getHeight());
    }

    @Override
    protected void updateOtherViews(float x, float y, float width, float height) {
        // Only the bottom-left is used: ignoring scaling, a button at (100, 300) puts the cloud at
        // (60, 380).
        helpViewGroup.setPosition(x - ScaleHelper.scale(40), y + ScaleHelper.scale(80), Align.bottomLeft);
    }

    @Override
    protected EventListener generateButtonListener() {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);

                closeRequest();
            }
        };
    }

    @Override
    protected void closeRequest() {
        // The base updateView also calls this when no target actor is given, so in that case the
        // step is still reported and completed.
        super.closeRequest();

        CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("ENGINE_OPEN");
        TutorialManager tutorialManager = CoreManager.getInstance().getTutorialManager();
        tutorialManager.completeEnginesOpen();
        tutorialManager.invokeEnginesOpenEvent();
        CoreManager.getInstance().getAdvertisementManager().forceBlockInterstitial(true);
    }

    private void createHelpViewCloud(AssetManager assets) {
        helpViewGroup = new Group();
        ScaleHelper.setSize(helpViewGroup, 237, 236);
        helpViewGroup.setPosition(0, ScaleHelper.scale(65), Align.bottomLeft);
        addActor(helpViewGroup);

        Image cloudImage = new Image(TextureHelper.findRegion(assets, TextureHelper.SpritePack.ALERTS, "big_help_cloud_leftside"));
        cloudImage.setRotation(-10f);
        cloudImage.setSize(helpViewGroup.getWidth(), helpViewGroup.getHeight());
        helpViewGroup.addActor(cloudImage);


        Group labelGroup = new Group();
        ScaleHelper.setSize(labelGroup, 207, 114);
        // helpViewGroup.getX() is 0 at this point, so the label box starts 35 units in from the
        // left and 50 units below the cloud's top.
        labelGroup.setPosition(helpViewGroup.getX() + ScaleHelper.scale(35), helpViewGroup.getHeight() - ScaleHelper.scale(50), Align.topLeft);
        labelGroup.setOrigin(Align.center);
        labelGroup.setRotation(0f);
        helpViewGroup.addActor(labelGroup);


        Label.LabelStyle textStyle = new Label.LabelStyle();
        textStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        textStyle.fontColor = new Color(Color.BLACK);
        Label label = new Label(LocalizationManager.get("ALERT_TUTORIAL_ENGINE_OPEN"), textStyle);

        label.setFontScale(ScaleHelper.scaleFont(16));
        label.pack();

        label.setSize(labelGroup.getWidth(), labelGroup.getHeight());
        label.setAlignment(Align.center);
        label.setWrap(true);
        labelGroup.addActor(label);

        // Disabling the group also disables its children, so the cloud never takes taps meant for
        // the target.
        helpViewGroup.setTouchable(Touchable.disabled);
    }

    @Override
    protected void createViews(AssetManager assets) {
        super.createViews(assets);

        // createHelpViewCloud adds the cloud after this whole method, so the cloud draws above
        // both the glare and the hand.
        glare = new ActorGlare();
        glare.setGlareWeight(ScaleHelper.scale(18));
        addActor(glare);

        // handShadow moves first so that handImage stays on top of it, and both end up above the
        // glare.
        handShadow.toFront();
        handImage.toFront();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
