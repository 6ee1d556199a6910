/*
 * A small red nine-patch plate with a white caption that widens to fit its text. The constructor
 * sets a 60x18 size and creates an empty label. setText measures the label again, sets the plate
 * width to the text plus side padding with a minimum, and only then centres the label
 * horizontally. Until setText is first called, the label stays at its default position.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class AdvantagePlate extends Group {

    private static final float MIN_WIDTH = 42;
    private static final float FONT_SIZE = 9.0F;
    private static final Color FONT_COLOR = Color.WHITE;
    private static final float SIDE_PAD = 6;

    private Label label;

    public AdvantagePlate(AssetManager assetManager) {
        ScaleHelper.setSize(this, 60, 18);

        NinePatch ninePatch = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class)
                .createPatch("shop_advantage_red");
        // The scale factors come from targets of 31 and 23 against the patch's total width and
        // height. The background then stretches to the plate through fill-parent.
        ninePatch.scale(TextureHelper.calculateNinepatchScale(31, ninePatch.getTotalWidth()),
                TextureHelper.calculateNinepatchScale(23, ninePatch.getTotalHeight()));
        Image backgroundImage = new Image(new NinePatchDrawable(ninePatch));
        backgroundImage.setFillParent(true);
        addActor(backgroundImage);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), FONT_COLOR);
        label = new Label(null, labelStyle);
        ScaleHelper.setFontScale(label, FONT_SIZE);
        label.pack();
        addActor(label);
    }

    public void setText(String text) {
        label.setText(text);
        label.pack();

        // Width is the label width plus 6 units on each side, and at least 42 units. For example,
        // a 20-wide label gives max(32, 42) = 42, and a 40-wide label gives 52.
        setWidth(Math.max(label.getWidth() + ScaleHelper.scale(SIDE_PAD) * 2,
                ScaleHelper.scale(MIN_WIDTH)));

        // The label's bottom centre sits 4 units above the plate's bottom. The height stays at the
        // constructor's 18 units.
        label.setPosition(getWidth() / 2f, ScaleHelper.scale(4), Align.bottom);
    }
}
