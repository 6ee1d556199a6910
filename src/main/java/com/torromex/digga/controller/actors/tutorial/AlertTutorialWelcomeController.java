/*
 * Shows the tutorial's opening screen: a full-size colour backdrop, a title and a wrapped
 * description that meet on one horizontal line, and a start button near the bottom. Pressing the
 * button plays a tap sound, asks the container to close the alert and marks the welcome step
 * complete in the tutorial manager. updateView has nothing to refresh. onBackPressed returns true
 * without closing, so the button is the only closing path here.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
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
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

public class AlertTutorialWelcomeController extends AlertController {
    public AlertTutorialWelcomeController(AlertContainerController parentController, AssetManager assetManager) {
        super(parentController);

        setSize(parentController.getWidth(), parentController.getHeight());

        createViews(assetManager);
    }

    private void createViews(final AssetManager assetManager) {
        createBackground();

        createLabels();

        createButton(assetManager);
    }

    private void createBackground() {
        Image background = new Image(TextureHelper.fromColor(0x665C52F0));
        // setFillParent makes the backdrop follow this alert's size, which the constructor set to
        // the container's.
        background.setFillParent(true);
        addActor(background);
    }

    private void createLabels() {
        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        Label titleLabel = new Label(LocalizationManager.get("T_WELCOME_TITLE"), titleStyle);
        titleLabel.setFontScale(ScaleHelper.scaleFont(25));
        titleLabel.pack();
        titleLabel.setAlignment(Align.center);
        titleLabel.setWidth(getWidth() - ScaleHelper.scale(40));
        // The title's bottom and the details' top are both anchored at 184 scaled units, so the
        // two texts meet on that line with the title above. The title is not wrapped, unlike the
        // details.
        titleLabel.setPosition(getWidth() / 2, ScaleHelper.scale(184), Align.bottom);
        addActor(titleLabel);

        Label.LabelStyle detailsStyle = new Label.LabelStyle();
        detailsStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        detailsStyle.fontColor = new Color(0xCBC4C1FF);
        Label detailsLabel = new Label(LocalizationManager.get("T_WELCOME_DETAILS"), detailsStyle);
        detailsLabel.setFontScale(ScaleHelper.scaleFont(15));
        detailsLabel.pack();
        detailsLabel.setAlignment(Align.center);
        // The details get a fixed box 68 scaled units high that hangs down from the shared line,
        // and their text wraps within a width 40 scaled units less than the alert's.
        detailsLabel.setSize(getWidth() - ScaleHelper.scale(40), ScaleHelper.scale(68));
        detailsLabel.setPosition(getWidth() / 2, ScaleHelper.scale(184), Align.top);
        detailsLabel.setWrap(true);
        addActor(detailsLabel);
    }

    private void createButton(final AssetManager assetManager) {
        TextureAtlas ta = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        // Only the 50-pixel left and right edges stay fixed when the patch stretches. The patch is
        // scaled so its total height matches the 57-unit button.
        NinePatch patch = new NinePatch(ta.findRegion("button_buy_active"), 50, 50, 0, 0);
        float ratio = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), patch.getTotalHeight());
        patch.scale(ratio, ratio);

        Drawable drawable = new NinePatchDrawable(patch);

        TintFixedSizeButton button = new TintFixedSizeButton(drawable);
        button.center();

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // Order is sound, close request, then completion of the welcome step in the
                // tutorial manager.
                closeRequest();

                CoreManager.getInstance().getTutorialManager().completeWelcome();
            }
        });

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        Label titleLabel = new Label(LocalizationManager.get("T_WELCOME_BUTTON"), style);
        titleLabel.setFontScale(ScaleHelper.scaleFont(16));
        titleLabel.pack();

        // The caption is padded 5 scaled units above its bottom within the centred table.
        button.add(titleLabel).padBottom(ScaleHelper.scale(5)).spaceRight(ScaleHelper.scale(10));
        // Width follows the caption: a label packed to 120 wide gives a button 120 plus 40 scaled
        // units wide. It is always 57 scaled units high, with its bottom centred 50 scaled units
        // above the alert's bottom edge.
        button.setSize(titleLabel.getWidth() + ScaleHelper.scale(40), ScaleHelper.scale(57));
        button.setPosition(getWidth() / 2, ScaleHelper.scale(50), Align.bottom);
        addActor(button);
    }

    @Override
    protected void updateView() {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
