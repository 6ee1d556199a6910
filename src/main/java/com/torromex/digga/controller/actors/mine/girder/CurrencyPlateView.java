/*
 * Shows a text value beside a crystal icon on a plate image taken from the default sprite atlas.
 * The constructor builds the plate, label and icon once. Each setValue call then re-lays out the
 * label and icon so that the pair stays centred on the plate.
 */
package com.torromex.digga.controller.actors.mine.girder;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class CurrencyPlateView extends Group {
    private TextureAtlas atlas;

    private Label valueLabel;
    private Image currency;

    public CurrencyPlateView(AssetManager assetManager) {
        // The atlas is fetched from the asset manager, so it must already be loaded when this view
        // is constructed.
        atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        createViews();
    }

    public void setValue(String value) {
        valueLabel.setText(value);
        valueLabel.pack();
        // The label is centred half an icon-width left of the plate centre, so label and icon
        // together look centred; e.g. plate 42 and icon 12 (scaled) put the label centre at 21 - 6
        // = 15.
        valueLabel.setPosition(getWidth() / 2 - currency.getWidth() / 2, getHeight() / 2, Align.center);
        // This relies on the pack above, so that the label's right edge matches the new text.
        currency.setPosition(valueLabel.getX(Align.right) + ScaleHelper.scale(1), valueLabel.getY(Align.center), Align.left);
    }

    private void createViews() {

        Image background = new Image(atlas.findRegion("button_plate"));
        ScaleHelper.setSize(background, 42, 20);
        // The group takes the plate's scaled size, which is the frame that all centring uses.
        setSize(background.getWidth(), background.getHeight());
        addActor(background);
        background.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), new Color(933885951));

        // The label starts without text; text arrives only through setValue.
        valueLabel = new Label(null, style);
        valueLabel.setFontScale(ScaleHelper.scaleFont(12));

        addActor(valueLabel);

        currency = new Image();
        ScaleHelper.setSize(currency, 12, 12);
        currency.setDrawable(new TextureRegionDrawable(atlas.findRegion("icon_crystal_big")));
        addActor(currency);
    }
}
