/*
 * Draws a list row for a recipe that is owned and already crafted. Each time its views are
 * updated, it shows either an install button or a wrapped message about part levels. The button
 * sinks by a scaled 2 while pressed, and a click plays a tap sound, asks the owning list to
 * install the part and then plays a completion sound. The install button also serves as this row's
 * tutorial target.
 */
package com.torromex.digga.controller.actors.shop.parts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintButton;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

/**
 * Visual presenter see {@link PartsShopController} for more info.
 */
class ReadyRecipeController extends RecipeController {

    /**
     * Shown when the part can be installed; updateAllViews keeps exactly one of this and the label
     * below visible.
     */
    private Button installButton;
    private Label unableToInstallLabel;

    ReadyRecipeController(AssetManager assetManager) {
        super(assetManager);

        createUnableToInstallMessage();
        createInstallButton(assetManager);
    }

    private void createUnableToInstallMessage() {

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        labelStyle.fontColor = new Color(0xa6857aff);

        // Text is filled in only when the install button is hidden.
        unableToInstallLabel = new Label(null, labelStyle);
        unableToInstallLabel.setFontScale(ScaleHelper.scaleFont(13));
        unableToInstallLabel.pack();

        unableToInstallLabel.setAlignment(Align.center);
        unableToInstallLabel.setWrap(true);
        // Sizes from getWidth at construction time, so it depends on the size the base constructor
        // sets. It takes the row width minus a scaled 22, is 60 high and wraps its text.
        unableToInstallLabel.setSize(getWidth() - ScaleHelper.scale(22), ScaleHelper.scale(60));

        // Centres the label horizontally with its bottom edge a scaled 10 above the row's bottom.
        unableToInstallLabel.setPosition(getWidth() / 2f, ScaleHelper.scale(10), Align.bottom);

        addActor(unableToInstallLabel);
    }

    private void createInstallButton(final AssetManager assetManager) {

        // Green background
        NinePatch greenPatch =
                new NinePatch(assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("button_green"),
                        20, 20, 24, 24);
        // Scales the patch so its total height matches a scaled 37.
        float greenScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(37), greenPatch.getTotalHeight());
        greenPatch.scale(greenScale, greenScale);
        NinePatchDrawable greenPatchDrawable = new NinePatchDrawable(greenPatch);
        installButton = new TintButton(greenPatchDrawable);

        Label.LabelStyle buttonLabelStyle = new Label.LabelStyle();
        buttonLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        Label installButtonLabel = new Label(LocalizationManager.get("ALERT_PART_READY_INSTALL"), buttonLabelStyle);
        installButtonLabel.setFontScale(ScaleHelper.scaleFont(16));
        installButtonLabel.pack();

        installButton.add(installButtonLabel);
        installButton.pack();
        // The width is set after pack, so the button spans the row minus a scaled 40 and its label
        // stays centred.
        installButton.setWidth(getWidth() - ScaleHelper.scale(40));

        installButton.setPosition(getWidth() / 2f, ScaleHelper.scale(18), Align.bottom);
        installButton.addListener(new ClickListener() {

            // The listener's x and y fields hold the button's resting position, saved on touchDown
            // and used by touchUp to restore y.
            float x, y;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                this.x = installButton.getX();
                this.y = installButton.getY();

                installButton.setY(this.y - ScaleHelper.scale(2));

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                installButton.setY(this.y);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // The completion sound plays right after the request whatever the outcome, since
                // installRecipeRequest takes no callback.
                parent.installRecipeRequest(getRecipe());
                AudioHelper.playSound(SoundType.complete);
            }
        });

        addActor(installButton);
    }

    @Override
    protected Color getBackgroundSecondLayerColor() {
        return Color.WHITE;
    }

    @Override
    protected Color getHeaderColor() {
        return new Color(0x5c5858ff);
    }

    @Override
    protected void updateAllViews() {
        super.updateAllViews();

        Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();

        // Installable when the part's level is at most the digger's permitted level, and always
        // for Container parts. For example, level 4 with 3 permitted hides the button unless the
        // part is a Container.
        installButton.setVisible(
                getRecipe().getPart().getPartData().getLevel() <= digger.getPermittedPartLevel()
                        || getRecipe().getPartKind() == PartKind.Container
        );

        unableToInstallLabel.setVisible(!installButton.isVisible());

        if (unableToInstallLabel.isVisible()) {
            // The message gets the part level and the permitted level as strings, in that order.
            unableToInstallLabel.setText(LocalizationManager.format("RECIPE_ENGINE_TOO_LOW",
                    String.valueOf(getRecipe().getPart().getPartData().getLevel()),
                    String.valueOf(digger.getPermittedPartLevel())));
        }
    }

    @Override
    Actor getTutorialActor() {
        return installButton;
    }
}
