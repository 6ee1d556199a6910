/*
 * Builds a fixed-size exchange tile for crystals: a faint dark background, a large crystal icon at
 * the top, the configured crystal amount per pet-part exchange, and a localized line with the
 * player's current crystal total. All values are read once in the constructor, and nothing in the
 * class updates them later.
 */
package com.torromex.digga.view.pets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;

public class ExchangeCrystalsView extends Group {

    /**
     * Sizes are in unscaled units and pass through ScaleHelper.
     */
    private static final float HEIGHT = 86f;
    private static final float WIDTH = 56f;

    public ExchangeCrystalsView(AssetManager assetManager) {
        // The group is sized before createViews, because the child positions are computed from
        // getWidth and getHeight.
        ScaleHelper.setSize(this, WIDTH, HEIGHT);
        createViews(assetManager);
    }

    private void createViews(AssetManager assetManager) {
        Image background = new Image(
                TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "border_rectangle_r5"));
        background.setColor(Color.BLACK);
        // The first call gives the background black RGB, and the second keeps that RGB and sets
        // alpha to 0.1, so the background is a translucent dark tint.
        background.setColor(background.getColor().r, background.getColor().g, background.getColor().b, 0.1f);
        background.setFillParent(true);
        addActor(background);

        Image icon = new Image(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_crystal_giant"));
        icon.setScaling(Scaling.fit);
        ScaleHelper.setSize(icon, 46f, 46f);
        // The icon's top edge sits 5 scaled units below the top of the tile.
        icon.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(5), Align.top);
        addActor(icon);

        // The amount shown is the configured price of one exchange, not the player's balance.
        String amount = CurrencyHelper.getLetterFormattedAmount(GameConfiguration.getInstance().getPetPartExchangeCrystals());

        Label amountLabel = new Label(amount,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(amountLabel, 14f);
        amountLabel.setWidth(getWidth());
        amountLabel.setAlignment(Align.bottom);
        amountLabel.setPosition(getWidth() / 2f, ScaleHelper.scale(18), Align.bottom);
        addActor(amountLabel);

        String totalAmount = CurrencyHelper.getLetterFormattedAmount(CoreManager
                .getInstance()
                .getShopManager()
                .getState()
                .getCrystals());

        // The player's crystal total is letter-formatted and inserted into the
        // PETS_EXCHANGE_PART_AMOUNT text.
        Label totalAmountLabel = new Label(
                LocalizationManager.format("PETS_EXCHANGE_PART_AMOUNT", totalAmount),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xeddfc3ff)));
        ScaleHelper.setFontScale(totalAmountLabel, 9f);
        totalAmountLabel.setWidth(getWidth());
        totalAmountLabel.setAlignment(Align.bottom);
        totalAmountLabel.setPosition(getWidth() / 2f, ScaleHelper.scale(6), Align.bottom);
        addActor(totalAmountLabel);
    }
}
