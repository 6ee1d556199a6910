/*
 * Sale badge that places a faded, localized sale title left of the inherited WrapLineLabel label,
 * which setDate fills with the given text. The pack override keeps the label just right of the
 * title and widens the badge to fit. The badge is never narrower than the scaled 150-unit minimum.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.localization.LocalizationManager;

public class ShopSaleWrap extends WrapLineLabel {

    private static final float MIN_WIDTH = 150f;
    private Label saleTitle;

    public ShopSaleWrap(AssetManager assetManager) {
        super(assetManager);

        //<editor-fold desc="Views">
        createViews();
        //</editor-fold>
    }

    //<editor-fold desc="Public methods">
    public void setDate(String value) {
        setText(value);
    }
    //</editor-fold>

    //<editor-fold desc="Overrides">
    @Override
    protected void pack() {
        super.pack();
        // The label's left edge sits 4 scaled units past the title, vertically centered.
        label.setPosition(saleTitle.getRight() + ScaleHelper.scale(4), getHeight() / 2, Align.left);

        // Width is the label's right edge plus 24 scaled units of padding, floored at the scaled
        // MIN_WIDTH. Example at scale 1: a label ending at 100 gives max(124, 150) = 150.
        setWidth(Math.max(label.getRight() + ScaleHelper.scale(24), ScaleHelper.scale(MIN_WIDTH)));
    }
    //</editor-fold>

    //<editor-fold desc="Views">
    private void createViews() {
        saleTitle = new Label(LocalizationManager.get("CRYSTAL_SHOP_SALE"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), Color.BLACK));
        // Alpha 0.4 on black text mutes the title.
        saleTitle.getColor().a = 0.4f;
        ScaleHelper.setFontScale(saleTitle, 12f);
        saleTitle.pack();
        saleTitle.setPosition(ScaleHelper.scale(25), getHeight() / 2, Align.left);
        addActor(saleTitle);

        label.setPosition(saleTitle.getRight() + ScaleHelper.scale(4), getHeight() / 2, Align.left);
    }
    //</editor-fold>

}
