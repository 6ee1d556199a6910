/*
 * Shows a coin and an amount on a translucent pill of fixed height that ignores touches. Each
 * setValue lays out coin and label from left to right, sets the plate's width from where the label
 * ends, and then stretches the background to that width. The plate's width stays zero until
 * setValue is first called.
 */
package com.torromex.digga.view.pets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;

/**
 * Plate with a coin and the amount of coins a pet has gathered for the player; its width follows
 * the amount.
 */
public class RewardPlate extends Group {

    private static final float HEIGHT = 20f;
    private static final float ICON_SIZE = 14f;
    private static final float PADDING = 5f;

    private final Image background;
    private final Image coin;
    private final Label valueLabel;

    public RewardPlate(AssetManager assetManager) {
        setTouchable(Touchable.disabled);
        setHeight(ScaleHelper.scale(HEIGHT));

        background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        background.setColor(new Color(0x000000AA));
        addActor(background);

        coin = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_coin_small"));
        ScaleHelper.setSize(coin, ICON_SIZE, ICON_SIZE);
        addActor(coin);

        // Created empty; its text and position come only from setValue.
        valueLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(valueLabel, 10f);
        addActor(valueLabel);
    }

    public void setValue(BBNumber value) {
        valueLabel.setText(CurrencyHelper.getLetterFormattedAmount(value));
        // The label is packed before its right edge is read, so the width below follows the new
        // text.
        valueLabel.pack();

        float padding = ScaleHelper.scale(PADDING);
        coin.setPosition(padding, getHeight() / 2f, Align.left);
        valueLabel.setPosition(coin.getRight() + ScaleHelper.scale(2), getHeight() / 2f, Align.left);
        // In unscaled units the width is padding 5 + coin 14 + gap 2 + label width + padding 5,
        // which is the label width plus 26.
        setWidth(valueLabel.getRight() + padding);
        // The background is resized after the width changes; otherwise it would keep the previous
        // width.
        background.setSize(getWidth(), getHeight());
    }
}
