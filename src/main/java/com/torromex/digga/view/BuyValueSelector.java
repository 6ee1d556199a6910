package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.localization.LocalizationManager;

public class BuyValueSelector extends ValueSelector {
    public BuyValueSelector(AssetManager assetManager) {
        super(assetManager);
        createViews();
    }

    private void createViews() {
        Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance()
                .get(FontUtils.Font.Regular), new Color(0xBDB4ACFF));
        Label label = new Label(LocalizationManager.get("WAREHOUSE_BUY_MINERAL_SELECTOR"), style);
        label.setFontScale(ScaleHelper.scaleFont(10));
        label.pack();
        // The caption is placed from the size at this moment, and later pack calls move only the
        // value label.
        label.setPosition(getWidth()/2, getHeight()/2 + ScaleHelper.scale(2), Align.bottom);
        addActor(label);

        pack();
    }

    @Override
    protected void pack() {
        super.pack();

        getValueLabel().setPosition(getWidth()/2, getHeight()/2 + ScaleHelper.scale(2), Align.top);
    }
}
