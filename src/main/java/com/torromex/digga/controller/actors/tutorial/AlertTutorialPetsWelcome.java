/*
 * A full-screen pets welcome alert: a dark backdrop, 20 random colored stars, a shine image with
 * the pets logo centered on it, and a description and title stacked above one button. A click
 * plays the tap sound, marks the pets welcome step complete, closes the alert, then asks the alert
 * manager for the pets-open tutorial. Closing reports an analytics step and notifies UIStack; the
 * back key returns false.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

public class AlertTutorialPetsWelcome extends AlertController {

    /**
     * These are three tints; each star takes one at random.
     */
    private static final Color[] STAR_COLORS = new Color[]
            {
                    new Color(0xFDC006FF),
                    new Color(0x67A4C3FF),
                    new Color(0x86C461FF)
            };
    /**
     * The asset manager is kept because createButton, which runs inside createViews, fetches its
     * atlas.
     */
    private AssetManager assetManager;

    public AlertTutorialPetsWelcome(AlertContainerController alertController, AssetManager assetManager) {
        super(alertController);

        // This must be assigned before createViews, which reads it directly and through
        // createButton.
        this.assetManager = assetManager;
        setSize(alertController.getWidth(), alertController.getHeight());

        createViews();
    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void startWork() {
        super.startWork();

        UIStack.onOpen(UIStack.Controller.PetsWelcomeTutorialAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        // The analytics step is reported on every close, after the base close runs.
        CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("PETS_WELCOME");
        UIStack.controllerClosed();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void onButtonClick() {

        CoreManager.getInstance().getTutorialManager().completePetsWelcome();

        closeRequest();

        CoreManager.getInstance().getAlertManager().showTutorialPetsOpen();
    }

    private void createViews() {

        Image background = new Image(TextureHelper.singleWhiteTexture());
        background.setColor(new Color(0x534A41F0));
        background.setFillParent(true);
        addActor(background);

        // Stars are added right after the background, so they draw beneath the shine, logo, labels
        // and button.
        createStars((TextureAtlas) assetManager.get(TextureHelper.getDefaultSpritePackPath()));

        TextureAtlas spritePack = (TextureAtlas) assetManager.get(TextureHelper.getAlertSpritePackPath());

        Image shiny = new Image(spritePack.findRegion("shininess"));

        ScaleHelper.setSize(shiny, 434, 434);

        shiny.setScaling(Scaling.stretch);
        shiny.setPosition(getWidth() / 2, getHeight() / 2 + ScaleHelper.scale(68), Align.center);

        addActor(shiny);

        TextureAtlas spritePack2 = (TextureAtlas) assetManager.get(TextureHelper.getAlertSpritePackPath());
        Image logo = new Image(spritePack2.findRegion("tutorial_pets_logo"));
        ScaleHelper.setSize(logo, 290, 251);
        // The logo is centered on the shine's center, which sits 68 scaled units above the
        // screen's middle.
        logo.setPosition(shiny.getX(Align.center), shiny.getY(Align.center), Align.center);

        addActor(logo);

        TintFixedSizeButton button = createButton();
        // This overrides the 50-unit bottom set in createButton, so the button's final bottom edge
        // is 20 scaled units up.
        button.setPosition(getWidth() / 2, ScaleHelper.scale(20), Align.bottom);
        addActor(button);

        Label labelDesc = new Label(LocalizationManager.get("PET_TUTORIAL_WELCOME_DESCRIPTION"), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xEDDFC3FF)));
        ScaleHelper.setFontScale(labelDesc, 14);
        labelDesc.setAlignment(Align.center);
        labelDesc.setWrap(true);
        // The width is set before pack so wrapping measures against 88% of the screen. pack can
        // change the width, so it is set again below.
        labelDesc.setWidth(getWidth() * 0.88f);
        labelDesc.pack();

        labelDesc.setWidth(getWidth() * 0.88f);
        // The layout stacks from the bottom up: the description sits 32 units above the button
        // top, and the title 10 units above the description.
        labelDesc.setPosition(getWidth() / 2, button.getTop() + ScaleHelper.scale(32), Align.bottom);
        addActor(labelDesc);

        Label labelTitle = new Label(LocalizationManager.get("PET_TUTORIAL_WELCOME_TITLE"), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(labelTitle, 25);
        labelTitle.pack();
        labelTitle.setPosition(getWidth() / 2, labelDesc.getTop() + ScaleHelper.scale(10), Align.bottom);
        addActor(labelTitle);
    }

    private void createStars(TextureAtlas spritePack) {
        final int count = 20;
        final TextureAtlas.AtlasRegion region = spritePack.findRegion("simple_star");
        for(int i = 0; i < count; i++) {
            Image star = createStar(region);
            // Math.random returns a value in [0, 1), so each star lands somewhere inside the
            // alert's bounds.
            star.setPosition((float)Math.random() * getWidth(), (float)Math.random() * getHeight());
            addActor(star);
        }
    }

    private Image createStar(TextureRegion region) {

        Image image = new Image(region);
        // MathUtils.random(int) is inclusive, so random(2) picks index 0, 1 or 2.
        image.setColor(STAR_COLORS[MathUtils.random(STAR_COLORS.length - 1)]);
        // These are integer sizes from 6 to 16 inclusive, with a random rotation of 0–45 degrees
        // about the star's center.
        float size = MathUtils.random(6, 16);
        ScaleHelper.setSize(image, size, size);
        image.setOrigin(Align.center);
        image.setRotation(MathUtils.random(45));

        return image;
    }

    private TintFixedSizeButton createButton() {

        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        // This is the same nine-patch setup as the other tutorial buttons: fixed 50-pixel side
        // borders, scaled to a 57-unit height.
        NinePatch buttonPatch = new NinePatch(textureAtlas.findRegion("button_buy_active"), 50, 50, 0, 0);

        final float buttonScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), buttonPatch.getTotalHeight());
        buttonPatch.scale(buttonScale, buttonScale);

        final TintFixedSizeButton button = new TintFixedSizeButton(new NinePatchDrawable(buttonPatch));
        ScaleHelper.setSize(button, 192, 57);
        button.setPosition(getWidth() / 2, ScaleHelper.scale(50), Align.bottom);
        button.center();

        button.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);
                onButtonClick();
            }
        });

        addActor(button);

        Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE);

        Label string = new Label(LocalizationManager.get("PET_TUTORIAL_WELCOME_BUTTON"), style);
        string.setFontScale(ScaleHelper.scaleFont(16));
        string.pack();
        button.add(string).padBottom(ScaleHelper.scale(5)).spaceRight(ScaleHelper.scale(10));
        // The width grows with the label: max(label width + 40, 190). For example, a 120-unit
        // label gives 190, and a 170-unit label gives 210.
        button.setSize(Math.max(string.getWidth() + ScaleHelper.scale(40), ScaleHelper.scale(190)), ScaleHelper.scale(57));

        return button;
    }
}
