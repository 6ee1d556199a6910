/*
 * Builds a button-like group: a nine-patch background that fills the group, a small green
 * description label near the top and a larger white main label near the bottom. The constructor
 * only creates and packs the labels. They are placed by sizeChanged or by the two text setters,
 * and until then both sit at the group's origin. An input listener swaps the background for a
 * slightly darker tinted copy while the pointer is over the group, and back to a white-tinted copy
 * when it leaves.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class ButtonWithText extends Group {

    private static final Color DESCRIPTION_COLOR = new Color(0x397B16FF);
    private static final Color MAIN_COLOR = new Color(Color.WHITE);
    private static final Color BUTTON_TINT = new Color(0.95f, 0.95f, 0.95f, 1.0f);

    private NinePatchDrawable drawable;
    private Image background;
    private Label descriptionLabel;
    private Label mainLabel;

    public ButtonWithText(String description, String mainText, AssetManager assetManager) {

        // Only the left and right borders of 50 stay fixed. With zero top and bottom borders the
        // whole patch height stretches, so the button can widen without distorting its ends.
        NinePatch ninePatch = new NinePatch(assetManager
                .get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("button_buy_active"), 50, 50, 0, 0);

        // The factor comes from the target height scale(57) and the patch's total height. It is
        // applied to both axes, so the fixed ends keep their proportions.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), ninePatch.getTotalHeight());
        ninePatch.scale(scale, scale);

        drawable = new NinePatchDrawable(ninePatch);
        background = new Image(drawable);
        // Fill parent makes the background follow every size change of the group, so sizeChanged
        // doesn't need to reposition it.
        background.setFillParent(true);
        addActor(background);

        Label.LabelStyle descriptionLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), DESCRIPTION_COLOR);
        descriptionLabel = new Label(description, descriptionLabelStyle);
        descriptionLabel.setFontScale(ScaleHelper.scaleFont(10));
        descriptionLabel.pack();
        addActor(descriptionLabel);

        Label.LabelStyle mainLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), MAIN_COLOR);
        mainLabel = new Label(mainText, mainLabelStyle);
        mainLabel.setFontScale(ScaleHelper.scaleFont(18));
        mainLabel.pack();
        addActor(mainLabel);

        addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                // tint returns a new drawable each time. The field keeps the untinted patch, so
                // repeated hovers don't compound the darkening.
                background.setDrawable(drawable.tint(BUTTON_TINT));
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.exit(event, x, y, pointer, fromActor);
                // Tinting with white brings back the patch's original colors.
                background.setDrawable(drawable.tint(Color.WHITE));
            }
        });
    }

    public void setDescriptionText(String text) {
        descriptionLabel.setText(text);
        descriptionLabel.pack();
        // The label is repacked, then centred horizontally with its top edge 10 scaled units below
        // the group's top, the same place sizeChanged uses.
        descriptionLabel.setPosition(getWidth()/2.f, getHeight() - ScaleHelper.scale(10), Align.top);
    }

    public void setMainText(String text) {
        mainLabel.setText(text);
        mainLabel.pack();
        // Keeps the main label's bottom edge 13 scaled units above the group's bottom, matching
        // sizeChanged.
        mainLabel.setPosition(getWidth()/2.f, ScaleHelper.scale(13), Align.bottom);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Both labels are placed from the new width and height, and the background follows on its
        // own through fill parent.
        descriptionLabel.setPosition(getWidth()/2.f, getHeight() - ScaleHelper.scale(10), Align.top);
        mainLabel.setPosition(getWidth()/2.f, ScaleHelper.scale(13), Align.bottom);
    }
}
