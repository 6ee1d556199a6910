/*
 * Shows a text value followed by a crystal icon on one row. The constructor builds both actors and
 * fixes the group height to the icon's scaled height. setText and setFontScale each call pack,
 * which repacks the label, centers it on that height at x = 0 and moves the icon to the label's
 * right edge, so the group width follows the text. Nothing is laid out until the first of those
 * two calls.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class CrystalLabel extends Group {
    private Image currencyIcon;
    private Label value;

    private AssetManager assetManager;

    public CrystalLabel(AssetManager assetManager) {
        this.assetManager = assetManager;

        createViews();
    }

    @Override
    public void setColor(Color color) {
        // A null color is ignored. Otherwise only the value label is tinted, and the group's own
        // color is left as it was.
        if (color == null) return;

        value.setColor(color.cpy());
    }

    public void setFontScale(float scale) {
        value.setFontScale(scale);
        pack();
    }

    public void setText(String text) {
        value.setText(text);
        pack();
    }

    public void pack() {
        value.pack();
        value.setPosition(0, getHeight() / 2, Align.left);
        currencyIcon.setPosition(value.getRight(), getHeight() / 2, Align.left);
        setWidth(currencyIcon.getRight());
    }

    private void createViews() {
        currencyIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_crystal_big"));
        ScaleHelper.setSize(currencyIcon, 15, 15);
        addActor(currencyIcon);
        setHeight(currencyIcon.getHeight());

        Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE);
        value = new Label(null, style);
        value.setFontScale(ScaleHelper.scaleFont(16));
        value.pack();
        addActor(value);
    }
}
