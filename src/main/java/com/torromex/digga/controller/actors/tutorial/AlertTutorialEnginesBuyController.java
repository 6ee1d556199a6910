/*
 * Runs the engine-buy tutorial step on top of AlertTutorialHelpButtonController. It adds a glare
 * around the highlighted button and a speech cloud whose text comes from localization. Each frame
 * the glare follows the button's center, 2 scaled units higher. The cloud is anchored 70 units
 * right of the outer actor's left edge, on its top. A click plays a tap sound and closes the step.
 * Closing reports the step to analytics, fires the buy event and marks the step complete.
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

public class AlertTutorialEnginesBuyController extends AlertTutorialHelpButtonController {
    private Group helpViewGroup;
    private ActorGlare glare;

    public AlertTutorialEnginesBuyController(AlertContainerController owner, AssetManager assetManager) {
        super(owner, assetManager);

        createHelpViewCloud(assetManager);
    }

    @Override
    protected void createViews(AssetManager assetManager) {
        super.createViews(assetManager);

        glare = new ActorGlare();
        glare.setGlareWeight(ScaleHelper.scale(18));
        addActor(glare);

        // The glare was added after the hand views, so the shadow and then the hand are moved in
        // front of it.
        handShadow.toFront();
        handImage.toFront();
    }

    @Override
    protected void updateView() {
        super.updateView();

        // The glare is 4 units narrower and 14 units shorter than the outer actor, which pairs
        // with the 2-unit upward offset in act.
        glare.setSize(outerActor.getWidth() - ScaleHelper.scale(4), outerActor.getHeight() - ScaleHelper.scale(14));
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Runs after super.act so the glare tracks the button's current position each frame.
        glare.setPosition(button.getX(Align.center), button.getY(Align.center) + ScaleHelper.scale(2), Align.center);
    }

    @Override
    protected void updateOtherViews(float outerX, float outerY, float outerW, float outerH) {
        // The cloud's bottom-left corner is placed on the outer actor's top edge, 70 units in from
        // its left.
        helpViewGroup.setPosition(outerX + ScaleHelper.scale(70), outerY + outerH, Align.bottomLeft);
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
        super.closeRequest();

        // Here only the named step is reported; no numbered step call is made.
        CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("ENGINE_BUY");

        TutorialManager tutorialManager = CoreManager.getInstance().getTutorialManager();

        // The buy event fires before the step is marked complete.
        tutorialManager.invokeEnginesBuyEvent();
        tutorialManager.completeEnginesBuy();
    }

    /**
     * Builds the cloud centered 40 units left of the middle until updateOtherViews moves it. It is
     * made touch-disabled only after its children are added, and that setting covers them as well.
     */
    private void createHelpViewCloud(AssetManager assetManager) {
        helpViewGroup = new Group();
        ScaleHelper.setSize(helpViewGroup, 237, 236);
        helpViewGroup.setPosition(getWidth() / 2.0f - ScaleHelper.scale(40), ScaleHelper.scale(65), Align.bottom);
        addActor(helpViewGroup);

        Image bgImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS,
                "big_help_cloud_leftside"));
        bgImage.setSize(helpViewGroup.getWidth(), helpViewGroup.getHeight());
        helpViewGroup.addActor(bgImage);

        Group labelGroup = new Group();
        // The label box is 207 units wide, wider than the install step's 191, and sits 40 units
        // below the cloud's top.
        ScaleHelper.setSize(labelGroup, 207, 114);
        labelGroup.setPosition(helpViewGroup.getWidth() / 2.0f, helpViewGroup.getHeight() - ScaleHelper.scale(40), Align.top);
        labelGroup.setOrigin(Align.center);
        labelGroup.setRotation(10);
        helpViewGroup.addActor(labelGroup);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        labelStyle.fontColor = new Color(Color.BLACK);

        Label textLabel = new Label(LocalizationManager.get("ALERT_TUTORIAL_ENGINE_BUY"), labelStyle);
        textLabel.setFontScale(ScaleHelper.scaleFont(16.0f));
        textLabel.pack();
        textLabel.setSize(labelGroup.getWidth(), labelGroup.getHeight());
        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);
        labelGroup.addActor(textLabel);

        helpViewGroup.setTouchable(Touchable.disabled);
    }
}
