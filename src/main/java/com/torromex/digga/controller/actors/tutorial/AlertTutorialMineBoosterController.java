/*
 * A full-screen tutorial alert with a dimmed backdrop, a button with a glare over it, a wrapped
 * title, and a mine boosters picture. updateView reads a completion Runnable from the alert's
 * info. A button click closes the alert, reports two tutorial analytics events and runs that
 * Runnable. It then completes the mine boosters step and lifts the interstitial block. On iOS with
 * notifications off, it shows the push tutorial with finish as its callback; otherwise it calls
 * finish at once. finish stores the roulette unlock and quests tutorial deadlines, then saves.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.ActorGlare;

public class AlertTutorialMineBoosterController extends AlertController {

    public AlertTutorialMineBoosterController(AlertContainerController alertController, AssetManager assetManager) {
        super(alertController);

        // The size must be set before createViews, because every child is positioned from
        // getWidth(), and the fill-parent background covers exactly this area.
        setSize(alertController.getWidth(), alertController.getHeight());

        createViews(assetManager);
    }

    @Override
    protected void updateView() {
        // Whatever is stored under the block key must be a Runnable or null, or the cast throws.
        // The value is kept for the click handler, which skips it when it is null.
        onCompleteRunnable = (Runnable) getAlert().alertInfo.get(AlertInfo.block.key);
    }

    private void createViews(AssetManager assetManager) {
        {
            Image background = new Image(TextureHelper.fromColor(0x665C52F0));
            background.setFillParent(true);
            addActor(background);
        }

        // The order of addActor calls sets the draw order: background, then button, then glare
        // over the button, then title and picture.
        createButton(assetManager);
        createTitle();
        createMineBoosters(assetManager);
    }

    private void createButton(AssetManager assetManager) {

        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        // Only the left and right 50-pixel borders are fixed; with zero top and bottom borders,
        // the patch stretches freely in height.
        NinePatch buttonPatch = new NinePatch(textureAtlas.findRegion("button_buy_active"), 50, 50, 0, 0);

        // The patch is scaled so that its total height matches the scaled 57-unit target before it
        // becomes the button drawable.
        final float buttonScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), buttonPatch.getTotalHeight());
        buttonPatch.scale(buttonScale, buttonScale);
        final TintFixedSizeButton button = new TintFixedSizeButton(new NinePatchDrawable(buttonPatch));
        ScaleHelper.setSize(button, 192, 55);
        // With Align.bottom, the point is the bottom-center, so the button is horizontally
        // centered 25 scaled units above the bottom.
        button.setPosition(getWidth() / 2, ScaleHelper.scale(25), Align.bottom);
        button.center();
        addActor(button);

        final ActorGlare glare = new ActorGlare();

        glare.setGlareWeight(ScaleHelper.scale(18));
        // The glare is inset 4 scaled units in width and 12 in height, and centered 2 units above
        // the button's center so it sits on the upper face.
        glare.setSize(button.getWidth() - ScaleHelper.scale(4), button.getHeight() - ScaleHelper.scale(12));
        glare.setPosition(button.getX(Align.center), button.getY(Align.center) + ScaleHelper.scale(2), Align.center);
        addActor(glare);

        button.addListener(new ClickListener() {

            // These hold the button's position at touchDown so that touchUp can put it back. Only
            // y is ever changed, so only y is restored.
            float x;
            float y;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int mouseButton) {

                this.x = button.getX();
                this.y = button.getY();

                // Pressing drops the button 2 scaled units. The glare is a sibling rather than a
                // child, so it must be moved by hand to follow.
                button.setY(button.getY() - ScaleHelper.scale(2));

                glare.setPosition(button.getX(Align.center), button.getY(Align.center) + ScaleHelper.scale(2), Align.center);

                return super.touchDown(event, x, y, pointer, mouseButton);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int mouseButton) {
                super.touchUp(event, x, y, pointer, mouseButton);

                // This restores the y saved at touchDown and re-centers the glare on the restored
                // button.
                button.setY(this.y);

                glare.setPosition(button.getX(Align.center), button.getY(Align.center) + ScaleHelper.scale(2), Align.center);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);

                // The alert is closed first, and then the analytics, completion callback and
                // tutorial state run, in that order.
                closeRequest();

                CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("MINE_MINERALS_TAP");
                CoreManager.getInstance().getAnalyticsManager().tutorialStep6Passed();

                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                CoreManager.getInstance().getTutorialManager().completeMineBoosters();
                CoreManager.getInstance().getAdvertisementManager().forceBlockInterstitial(false);
                // The push tutorial appears only on iOS when notifications are disabled. In that
                // case finish is deferred to its callback; otherwise finish runs here.
                if (Gdx.app.getType() == Application.ApplicationType.iOS && !CoreManager.getInstance().getPlatformConnector().isNotificationsEnabled()) {
                    CoreManager.getInstance().getAlertManager().showTutorialPushesAlert(AlertTutorialMineBoosterController.this::finish);
                } else {
                    finish();
                }

            }
        });

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        Label string = new Label(LocalizationManager.get("T_BOOSTERS_BUTTON"), style);
        string.setFontScale(ScaleHelper.scaleFont(16));
        string.pack();
        string.setAlignment(Align.center);
        // The label goes into the button's table cell, lifted 5 scaled units off the bottom edge.
        button.add(string).padBottom(ScaleHelper.scale(5));
    }

    private void finish() {
        long timeToUnlockRoulette = GameConfiguration.getInstance().getTimeToRouletteUnlock();
        // The configured value is multiplied by 1000 onto currentTimeMillis, so it is read as
        // seconds. For example, 3600 gives a deadline of now + 3,600,000 ms.
        CoreManager.getInstance().getGameManager().getState().setTimeToUnlockRoulette(System.currentTimeMillis() + timeToUnlockRoulette * 1000);

        long timeToQuestsTutorial = GameConfiguration.getInstance().getQuestsTutorialTimeAppear();
        CoreManager.getInstance().getTutorialManager().setTimeToQuests(System.currentTimeMillis() + timeToQuestsTutorial * 1000);

        // The save runs after both deadlines are set, so they persist together.
        CoreManager.getInstance().save();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private void createTitle() {

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        style.fontColor = new Color(0xCBC4C1FF);

        Label string = new Label(LocalizationManager.get("T_BOOSTERS_TEXT"), style);
        string.setFontScale(ScaleHelper.scaleFont(15));
        string.pack();
        string.setAlignment(Align.bottom);
        string.setWrap(true);
        // The width is set after pack, so wrapping uses the container width minus 40, which leaves
        // 20 scaled units on each side when centered at getWidth() / 2.
        string.setWidth(getWidth() - ScaleHelper.scale(40));
        string.setPosition(getWidth() / 2, ScaleHelper.scale(318), Align.bottom);
        addActor(string);
    }

    private void createMineBoosters(AssetManager assetManager) {
        Image mineBoosters = new Image(assetManager.get(TextureHelper.getAlertSpritePackPath(), TextureAtlas.class).findRegion("tutorial_mine_boosters"));
        ScaleHelper.setSize(mineBoosters, 280, 195);
        // The picture's bottom edge is at 115 scaled units, between the button near the bottom and
        // the title, whose bottom is at 318.
        mineBoosters.setPosition(getWidth() / 2, ScaleHelper.scale(115), Align.bottom);
        addActor(mineBoosters);
    }

    /**
     * This is set in updateView and read in the click handler; it stays null when the alert info
     * has no entry.
     */
    private Runnable onCompleteRunnable;
}
