/*
 * Displays a crystal icon, a price and an in-possession amount on one row, read as the price
 * followed by "/amount". Each setter repacks its label and then calls updateBounds. That method
 * places the icon at the left, the price 4 scaled units after it and the amount directly after the
 * price, then widens the group to the amount's right edge. The height is fixed once to the icon's
 * scaled height in createViews, and both labels are centered on the icon.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;

public class CrystalsCostView extends Group {
    private Image currency;
    private Label priceLabel;
    private Label amountLabel;

    public CrystalsCostView(AssetManager assetManager, BBNumber price, BBNumber amount) {
        createViews(assetManager);

        setPrice(price);
        setAmount(amount);

        updateBounds();
    }

    public void setPrice(BBNumber price) {
        priceLabel.setText(CurrencyHelper.getLetterFormattedAmount(price));
        priceLabel.pack();
        updateBounds();
    }

    public void setAmount(BBNumber inPossession) {
        // The slash is added here, so the label shows whatever CurrencyHelper returns for
        // inPossession, with a leading "/".
        amountLabel.setText(String.format("/%s", CurrencyHelper.getLetterFormattedAmount(inPossession)));
        amountLabel.pack();
        updateBounds();
    }

    private void createViews(AssetManager assetManager) {
        currency = new Image(assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("icon_crystal_big"));
        ScaleHelper.setSize(currency, 32, 32);
        addActor(currency);
        setHeight(currency.getHeight());

        Label.LabelStyle priceLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x382e28ff));
        Label.LabelStyle amountStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0xacb6b4ff));

        priceLabel = new Label(null, priceLabelStyle);
        priceLabel.setFontScale(ScaleHelper.scaleFont(16));
        priceLabel.pack();
        addActor(priceLabel);

        amountLabel = new Label(null, amountStyle);
        amountLabel.setFontScale(ScaleHelper.scaleFont(16));
        amountLabel.pack();
        addActor(amountLabel);
    }

    private void updateBounds() {
        currency.setPosition(0, getHeight() / 2, Align.left);
        priceLabel.setPosition(currency.getRight() + ScaleHelper.scale(4), currency.getY(Align.center), Align.left);
        amountLabel.setPosition(priceLabel.getRight(), priceLabel.getY(Align.center), Align.left);
        // The icon sits at x = 0, so the width equals the amount label's right edge. For example,
        // an icon ending at 32, a 4 gap, a 20-wide price and a 15-wide amount give 71.
        setWidth(Math.abs(amountLabel.getRight() - currency.getX()));
    }
}
