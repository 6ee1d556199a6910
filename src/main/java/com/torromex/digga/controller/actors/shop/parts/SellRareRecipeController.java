/*
 * Drives one shop cell for a rare recipe that can be bought only with crystals. The constructor
 * adds a centred hint label, a crystal price button and a chest image. The chest is placed against
 * the button's right edge, so the button must be created first. updateAllViews, called by the base
 * class, writes the recipe's craft price in crystals into the button. A click plays a tap sound
 * and forwards the current recipe to parent's crystal buy request.
 */
package com.torromex.digga.controller.actors.shop.parts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.localization.LocalizationManager;

class SellRareRecipeController extends RecipeController {

    private Button buyCrystalButton;
    private Label buyCrystalPriceLabel;

    private Image chestImage;

    SellRareRecipeController(AssetManager assetManager) {
        super(assetManager);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        createHint();

        createCrystalBuyButton(atlas);

        createChestImage(atlas);
    }

    private void createHint() {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Regular);

        Label label = new Label(LocalizationManager.get("PARTS_SHOP_RARE_PART"), style);
        label.setFontScale(ScaleHelper.scaleFont(10));
        label.pack();
        // The width comes from the cell width at construction, minus 10 units per side. The label
        // is centred with its bottom edge at 73 units.
        label.setWidth(getWidth() - ScaleHelper.scale(20));
        label.setPosition(getWidth() / 2f, ScaleHelper.scale(73), Align.bottom);
        label.setAlignment(Align.center);

        addActor(label);
    }

    private void createCrystalBuyButton(TextureAtlas atlas) {
        // Only the 50-pixel left and right edges stay fixed. The patch is then scaled so its
        // height matches the 57-unit button.
        NinePatch patch = new NinePatch(atlas.findRegion("button_buy_blue_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), patch.getTotalHeight());
        patch.scale(scale, scale);
        buyCrystalButton = new TintFixedSizeButton(new NinePatchDrawable(patch));

        ScaleHelper.setSize(buyCrystalButton, 120, 57);
        ScaleHelper.setPosition(buyCrystalButton, 75, 16);
        buyCrystalButton.center();

        Label.LabelStyle priceStlyle = new Label.LabelStyle();
        priceStlyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        priceStlyle.fontColor = new Color(0x10c1fbff);

        buyCrystalPriceLabel = new Label(null, priceStlyle);
        buyCrystalPriceLabel.setFontScale(ScaleHelper.scaleFont(20));
        buyCrystalPriceLabel.pack();
        // The label starts empty. updateAllViews sets its text.
        buyCrystalButton.add(buyCrystalPriceLabel);

        Image crystalIcon = new Image(atlas.findRegion("icon_crystal_big"));

        buyCrystalButton.add(crystalIcon).size(ScaleHelper.scale(25));
        buyCrystalButton.padBottom(ScaleHelper.scale(6));

        buyCrystalButton.pack();

        buyCrystalButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // The recipe is read when the click happens, so the request uses whichever recipe
                // is bound at that moment.
                parent.buyRecipeForCrystalRequest(getRecipe());
            }
        });

        addActor(buyCrystalButton);
    }

    private void createChestImage(TextureAtlas atlas) {
        chestImage = new Image(atlas.findRegion("recipecell_chest"));
        ScaleHelper.setSize(chestImage, 52, 36);
        // The chest's left edge sits on the button's right edge, vertically centred on the button.
        chestImage.setPosition(buyCrystalButton.getX(Align.right), buyCrystalButton.getY(Align.center), Align.left);
        addActor(chestImage);
    }

    @Override
    protected float getContainerHeight() {
        // Adds 10 units to the base container height for this cell.
        return super.getContainerHeight() + 10f;
    }

    @Override
    protected void updateAllViews() {
        super.updateAllViews();

        // Shows getActualCraftPriceInCrystal, unlike the standard cell, which shows
        // getActualPriceInCrystal.
        buyCrystalPriceLabel.setText(getRecipe().getActualCraftPriceInCrystal().toString());
    }

    @Override
    Actor getTutorialActor() {
        // No tutorial target exists for this cell, so null is returned.
        return null;
    }
}
