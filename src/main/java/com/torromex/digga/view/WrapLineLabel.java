package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

/**
 * One line of text on a plate that grows with the text (offer countdowns, the sale tag). The height
 * is fixed; pack fits the width to the label.
 */
public class WrapLineLabel extends Group {

    private static final float HEIGHT = 24f;
    private static final float PADDING = 12f;

    protected Label label;
    private Image background;

    public WrapLineLabel(AssetManager assetManager) {
        setTouchable(Touchable.childrenOnly);
        setHeight(ScaleHelper.scale(HEIGHT));

        background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        background.setColor(new Color(0xEBD677FF));
        background.setSize(getWidth(), getHeight());
        addActor(background);

        label = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x382E28FF)));
        ScaleHelper.setFontScale(label, 12f);
        label.setAlignment(Align.center);
        label.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(label);
        // pack is not called here: subclasses lay out their own views in pack and build them only
        // after this constructor.
    }

    public void setText(String text) {
        label.setText(text);
        pack();
    }

    /**
     * Fits the width to the label plus the side paddings and centres the label.
     */
    protected void pack() {
        label.pack();
        setWidth(label.getWidth() + ScaleHelper.scale(PADDING) * 2f);
        label.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        if (background != null) {
            background.setSize(getWidth(), getHeight());
        }
    }
}
