/*
 * Draws a price plate: a nine-patch background sized to fit a value, with a currency icon in the
 * top-right corner. When a discount is on, a smaller old value with a colored line across it
 * appears below. Every setter except setCurrencyDrawable calls pack. pack measures the labels,
 * sizes the group and the plate, then places the icon first and the value label against it. The
 * constructor does not call pack, so the first setter call lays the plate out.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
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
    public static final String CRYSTALS_DRAWABLE = "icon_crystal_big";
    public static final String COINS_DRAWABLE = "icon_coin_big";

    private static final float MIN_HEIGHT = 27;
    private static final float MIN_WIDTH = 56;
    private static final float SIDE_OFFSET = 8;

    private Image plate;
    private Label valueLabel;
    private Label oldValueLabel;
    private Image discountLine;
    private boolean discountEnabled;
    private Image currency;
    private TextureAtlas atlas;

    public CurrencyPlateView(AssetManager assetManager) {
        // The atlas is kept so setCurrencyDrawable can look up regions by name later.
        atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        createViews();
        // Crystals icon is shown by default
        setCurrencyDrawable(CRYSTALS_DRAWABLE);
    }

    public boolean isDiscountEnabled() {
        return discountEnabled;
    }

    public void setDiscountEnabled(boolean discountEnabled) {
        this.discountEnabled = discountEnabled;
        pack();
    }

    public void setValue(String value) {
        valueLabel.setText(value);
        pack();
    }

    public void setOldValue(String oldValue) {
        oldValueLabel.setText(oldValue);
        pack();
    }

    public void setCurrencyDrawable(String drawable) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(drawable);
        // An unknown region name leaves the current icon in place. The icon keeps the size set in
        // createViews, so no re-layout is needed here.
        if (region == null) return;

        TextureRegionDrawable d = new TextureRegionDrawable(region);
        currency.setDrawable(d);
    }

    public final void pack() {
        oldValueLabel.pack();
        valueLabel.pack();

        // At a scale of 1, a 30-wide value and the 15-wide icon give 30 + 15 + 16 = 61, above the
        // 56 minimum. A 20-wide value gives 51, so 56 is used.
        float width = Math.max(valueLabel.getWidth() + currency.getWidth() + ScaleHelper.scale(16f), ScaleHelper.scale(MIN_WIDTH));
        float height = discountEnabled ?
                oldValueLabel.getHeight() + valueLabel.getHeight() + ScaleHelper.scale(6) :
                valueLabel.getHeight() + ScaleHelper.scale(16);
        height = Math.max(height, ScaleHelper.scale(MIN_HEIGHT));

        setSize(width, height);
        plate.setSize(width, height);
        plate.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        oldValueLabel.setVisible(discountEnabled);
        discountLine.setVisible(discountEnabled);

        if (discountEnabled) {
            // In discount mode the icon sits 4 from the top instead of 8, leaving room for the old
            // value, which is pinned 8 above the bottom edge.
            currency.setPosition(getWidth() - ScaleHelper.scale(8), getHeight() - ScaleHelper.scale(4), Align.topRight);
            oldValueLabel.setPosition(getWidth() / 2, ScaleHelper.scale(8), Align.bottom);
            discountLine.setWidth(oldValueLabel.getWidth());
            // The line takes the old value's width and is centered on it, so it strikes through
            // that text.
            discountLine.setPosition(oldValueLabel.getX(Align.center), oldValueLabel.getY(Align.center), Align.center);
        } else {
            currency.setPosition(getWidth() - ScaleHelper.scale(8), getHeight() - ScaleHelper.scale(8), Align.topRight);
        }
        // The value label ends at the icon's left edge and sits 2 below the icon's center, so it
        // follows the icon in both modes.
        valueLabel.setPosition(currency.getX(), currency.getY(Align.center) - ScaleHelper.scale(2), Align.right);
    }

    private void createViews() {
        NinePatch patch = atlas.createPatch("price_plate");
        plate = new Image(patch);
        ScaleHelper.setSize(plate, MIN_WIDTH, MIN_HEIGHT);
        setSize(plate.getWidth(), plate.getHeight());
        addActor(plate);

        Label.LabelStyle priceLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), Color.BLACK);
        valueLabel = new Label(null, priceLabelStyle);
        valueLabel.setFontScale(ScaleHelper.scaleFont(15));
        addActor(valueLabel);

        currency = new Image();
        ScaleHelper.setSize(currency, 15, 15);
        addActor(currency);

        Label.LabelStyle oldPriceLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), new Color(0x00000066));
        oldValueLabel = new Label(null, oldPriceLabelStyle);
        oldValueLabel.setFontScale(ScaleHelper.scaleFont(10));
        addActor(oldValueLabel);

        discountLine = new Image(TextureHelper.singleWhiteTexture());
        discountLine.setHeight(ScaleHelper.scale(2));
        discountLine.setColor(new Color(0xf15944ff));
        addActor(discountLine);
    }
}
