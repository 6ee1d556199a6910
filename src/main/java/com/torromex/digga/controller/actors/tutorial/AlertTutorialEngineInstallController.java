/*
 * Runs the engine-install tutorial step on top of AlertTutorialHelpButtonController. It adds a
 * glare around the highlighted button and a speech cloud with localized text. The glare follows
 * the button's center on every frame, and the cloud is placed above the button whenever the base
 * class reports new button bounds. A click on the button plays a tap sound and closes the step.
 * Closing reports analytics, fires the install event on the tutorial manager and then marks the
 * step complete.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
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

public class AlertTutorialEngineInstallController extends AlertTutorialHelpButtonController {

    private Group helpGroup;
    private ActorGlare glare;

    public AlertTutorialEngineInstallController(AlertContainerController owner, AssetManager assetManager) {
        super(owner, assetManager);

        TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());
        createCloudViews(atlas);
    }

    @Override
    protected void createViews(AssetManager assetManager) {
        super.createViews(assetManager);

        glare = new ActorGlare();
        glare.setGlareWeight(ScaleHelper.scale(18));
        addActor(glare);

        // The glare is added after the hand views, so those are moved back in front; the shadow
        // goes first so that the hand ends up on top.
        handShadow.toFront();
        handImage.toFront();
    }

    @Override
    protected void updateView() {
        super.updateView();

        // The glare matches the outer actor's height and is 4 scaled units narrower.
        glare.setSize(outerActor.getWidth() - ScaleHelper.scale(4), outerActor.getHeight());
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Repositioned after super.act, so the glare stays centered on the button while it moves.
        glare.setPosition(button.getX(Align.center), button.getY(Align.center), Align.center);
    }

    @Override
    protected void updateOtherViews(float btnX, float btnY, float btnW, float btnH) {
        // setPosition without an alignment places the cloud's bottom-left corner at the button's
        // top-left corner.
        helpGroup.setPosition(btnX, btnY + btnH);
    }

    private void createCloudViews(TextureAtlas atlas) {
        helpGroup = new Group();
        ScaleHelper.setSize(helpGroup, 237, 236);
        // Initial placement, which holds only until updateOtherViews first moves the cloud.
        helpGroup.setPosition(getWidth() - ScaleHelper.scale(9), ScaleHelper.scale(225), Align.bottomRight);
        addActor(helpGroup);

        Image cloud = new Image(atlas.findRegion("big_help_cloud_leftside"));
        cloud.setFillParent(true);
        helpGroup.addActor(cloud);

        Group labelGroup = new Group();
        ScaleHelper.setSize(labelGroup, 191, 114);
        labelGroup.setPosition(helpGroup.getWidth() / 2.0f, helpGroup.getHeight() - ScaleHelper.scale(37), Align.top);
        labelGroup.setOrigin(Align.center);
        // Tilted +10°, the mirror of the energy step's -10° cloud.
        labelGroup.setRotation(10);
        helpGroup.addActor(labelGroup);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        labelStyle.fontColor = new Color(Color.BLACK);

        Label label = new Label(LocalizationManager.get("T_LEVELING_INSTALL_PART"), labelStyle);
        label.setWrap(true);
        label.setFontScale(ScaleHelper.scaleFont(16.0f));
        label.pack();
        label.setSize(labelGroup.getWidth(), labelGroup.getHeight());
        label.setAlignment(Align.center);
        labelGroup.addActor(label);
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
        // The base close runs before the tutorial state is advanced.
        super.closeRequest();

        CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("ENGINE_INSTALL");
        CoreManager.getInstance().getAnalyticsManager().tutorialStep5Passed();
        TutorialManager tutorialManager = CoreManager.getInstance().getTutorialManager();

        // The install event is fired before the step is marked complete.
        tutorialManager.invokeEnginesInstallEvent();
        tutorialManager.completeEnginesInstall();

    }
}
