/*
 * Runs the engine-craft tutorial step on top of AlertTutorialHelpButtonController. It adds a glare
 * around the highlighted button and a speech cloud with localized text. A click does not close the
 * step. Instead it records that the craft hint was shown, hides the cloud and hand, and, on the
 * first click only, waits for the game's next recipe-crafted event. That event queues closeRequest
 * on the application thread, which reports analytics, fires the craft event and marks the step
 * complete.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.Gdx;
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

public class AlertTutorialEnginesCraftController extends AlertTutorialHelpButtonController {
    private Group helpViewGroup;
    private ActorGlare glare;
    /**
     * Set on the first click and never cleared, so at most one recipe subscription is made per
     * alert.
     */
    private boolean craftSubscribed;

    public AlertTutorialEnginesCraftController(AlertContainerController owner, AssetManager assetManager) {
        super(owner, assetManager);

        createHelpViewCloud(assetManager);
    }

    @Override
    protected void updateOtherViews(float outerX, float outerY, float outerW, float outerH) {
        // The cloud's bottom-left corner sits on the outer actor's top edge, 70 units in from its
        // left.
        helpViewGroup.setPosition(outerX + ScaleHelper.scale(70), outerY + outerH, Align.bottomLeft);
    }

    @Override
    protected EventListener generateButtonListener() {

        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Runs on every click, including those after the first.
                CoreManager.getInstance().getTutorialManager().enginesCraftShowed();

                AudioHelper.playSound(SoundType.tap);

                // Hides the hint so the crafting view is unobstructed; nothing in this class shows
                // these views again.
                helpViewGroup.setVisible(false);
                handImage.setVisible(false);
                handShadow.setVisible(false);

                // The subscription is added on the first click only and ends with the first
                // crafted recipe, which triggers closeRequest.
                if (craftSubscribed) {
                    return;
                }
                craftSubscribed = true;
                CoreManager.getInstance().getGameManager().getRecipeCraftedEvent().take(1).subscribe(recipe -> {
                    // postRunnable defers closeRequest to the libGDX application thread at the
                    // next frame, so the scene changes happen there whichever thread emitted the
                    // event.
                    Gdx.app.postRunnable(() -> closeRequest());
                });
            }
        };
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Keeps the glare centered on the button each frame, after the base class has acted.
        glare.setPosition(button.getX(Align.center), button.getY(Align.center), Align.center);
    }

    @Override
    protected void updateView() {
        super.updateView();

        // The glare matches the outer actor's height and is 4 units narrower.
        glare.setSize(outerActor.getWidth() - ScaleHelper.scale(4), outerActor.getHeight());
    }

    @Override
    protected void createViews(AssetManager assetManager) {
        super.createViews(assetManager);

        glare = new ActorGlare();
        glare.setGlareWeight(ScaleHelper.scale(18));
        addActor(glare);

        // The shadow and then the hand are brought in front of the newly added glare, leaving the
        // hand on top.
        handShadow.toFront();
        handImage.toFront();
    }

    @Override
    protected void closeRequest() {
        // The base close runs first, and the craft event is fired before completeEnginesCraft.
        super.closeRequest();

        CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("ENGINE_CRAFT");
        CoreManager.getInstance().getAnalyticsManager().tutorialStep4Passed();

        TutorialManager tutorialManager = CoreManager.getInstance().getTutorialManager();

        tutorialManager.invokeEnginesCraftEvent();
        tutorialManager.completeEnginesCraft();
    }

    private void createHelpViewCloud(AssetManager assetManager) {
        helpViewGroup = new Group();
        ScaleHelper.setSize(helpViewGroup, 237, 236);
        // Initial placement, 40 units left of center, until updateOtherViews repositions the
        // cloud.
        helpViewGroup.setPosition(getWidth() / 2.0f - ScaleHelper.scale(40), ScaleHelper.scale(65), Align.bottom);
        addActor(helpViewGroup);

        Image bgImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS,
                "big_help_cloud_leftside"));
        bgImage.setSize(helpViewGroup.getWidth(), helpViewGroup.getHeight());
        helpViewGroup.addActor(bgImage);

        Group labelGroup = new Group();
        ScaleHelper.setSize(labelGroup, 207, 114);
        labelGroup.setPosition(helpViewGroup.getWidth() / 2.0f, helpViewGroup.getHeight() - ScaleHelper.scale(40), Align.top);
        labelGroup.setOrigin(Align.center);
        labelGroup.setRotation(10);
        helpViewGroup.addActor(labelGroup);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        labelStyle.fontColor = new Color(Color.BLACK);

        Label textLabel = new Label(LocalizationManager.get("ALERT_TUTORIAL_ENGINE_CRAFT"), labelStyle);
        textLabel.setFontScale(ScaleHelper.scaleFont(16.0f));
        textLabel.pack();
        textLabel.setSize(labelGroup.getWidth(), labelGroup.getHeight());
        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);
        labelGroup.addActor(textLabel);

        // Set after the children are added; with touch disabled on the group, its label and
        // background take no taps either.
        helpViewGroup.setTouchable(Touchable.disabled);
    }
}
