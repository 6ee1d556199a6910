/*
 * Crystal pack card: setShopItem fills the inherited views from a ShopItem, using the crystal
 * count the shop manager computes for it. It picks a picture by the item's index, shows a
 * crossed-out old price when that count differs from the item's base crystals, and writes a
 * percentage into the advantage plate. A capture listener passes the current item to the buy
 * callback unless the touch moved vertically, so the card can sit in a scrolling list. The static
 * fullProfitUsed flag is shared by all instances.
 */
package com.torromex.digga.controller.actors.crystalShop.shopPackElement;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.PriceUtils;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.ShopManager;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.model.shop.entities.ShopItemData;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.List;
import java.util.Locale;

public class CrystalPackElement extends BaseElement {
    private static final String REGION_NAME = "shop_item";
    private static final int DEFAULT_REGION_INDEX = 2;
    /**
     * Shared by every instance; this class only ever sets it to true, whenever an advantage plate
     * is shown.
     */
    public static boolean fullProfitUsed = false;
    private ShopItem shopItem;

    public CrystalPackElement(AssetManager assetManager, Action<ShopItem> buyRequestListener) {
        super(assetManager);

        // A capture listener sees touches before any child does, so a press anywhere on the card
        // counts.
        addCaptureListener(new ClickListener() {
            float touchY;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stage coordinates are stored because the card itself can move while the finger
                // drags, which would make local coordinates misleading.
                touchY = localToStageCoordinates(new Vector2(x, y)).y;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A vertical drag of more than 10 scaled units is treated as a scroll: cancel()
                // keeps clicked from firing for this touch.
                if (Math.abs(touchY - localToStageCoordinates(new Vector2(x, y)).y) > ScaleHelper.scale(10)) {
                    cancel();
                    touchY = -1f;
                }
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // No item has been set yet, so there is nothing to buy.
                if (shopItem == null) return;
                DelegateHelper.invoke(buyRequestListener, shopItem);
            }
        });
    }

    /**
     * A null item is ignored, and the previous item and views stay as they are.
     */
    public void setShopItem(ShopItem shopItem) {
        if (shopItem == null) return;
        this.shopItem = shopItem;

        ShopManager shopManager = CoreManager.getInstance().getShopManager();
        BBNumber finalCrystals = shopManager.calculateCrystalCountForShopItem(shopItem);

        // truncate(0) drops any fraction before the count is shown.
        currencyPlateView.setValue(finalCrystals.truncate(0).toString());
        currencyPlateView.setDiscountEnabled(false);

        // Looks up the region by name plus the item's index, falling back to index 2 when the
        // atlas has no such region.
        TextureAtlas.AtlasRegion foundRegion = getAtlas().findRegion(REGION_NAME, shopItem.getData().getIndex());
        if (foundRegion != null)
            packImage.setDrawable(new TextureRegionDrawable(foundRegion));
        else
            packImage.setDrawable(new TextureRegionDrawable(getAtlas().findRegion(REGION_NAME, DEFAULT_REGION_INDEX)));

        gmIcon.setVisible(shopItem.getData().isGmEnter());
        gmPlate.setVisible(shopItem.getData().isGmEnter());

        // The old price is shown only when the computed count differs from the base crystals and
        // the price is a real price string rather than the literal "Purchased".
        if (shopItem.getData().getCrystals().compareTo(finalCrystals) != 0 &&
                shopItem.getPrice() != null && !shopItem.getPrice().equals("Purchased")) {
            double oldPriceValue = PriceUtils.getValueFromPriceString(shopItem.getPrice());
            // Scales the price by the crystal ratio, e.g. price 4.99 with 100 base and 150
            // computed crystals gives a ratio of 1.50, so the old price becomes 7.485, written
            // back into the same price format by replacePrice.
            oldPriceValue = oldPriceValue * finalCrystals.divide(shopItem.getData().getCrystals(), 2).toDouble();
            String oldPriceString = PriceUtils.replacePrice(shopItem.getPrice(), (float) oldPriceValue);
            oldPrice.setText(oldPriceString);
            oldPrice.setVisible(true);
            oldPrice.pack();
        }
        priceLabel.setText(shopItem.getPrice());

        float profit = shopItem.getData().getProfit();

        String profitString = "ADVANTAGE_TITLE";
        // The localized title gets a trailing space.
        profitString = String.format("%s ", LocalizationManager.get(profitString));

        String localeFormat = "%d%% %s";
        // For Chinese, Japanese and Korean the space between the percent sign and the title is
        // dropped, e.g. "25%Title " instead of "25% Title ".
        if (Locale.CHINESE.getLanguage().equals(LocalizationManager.getLocale().getLanguage()) ||
                Locale.JAPANESE.getLanguage().equals(LocalizationManager.getLocale().getLanguage()) ||
                Locale.KOREAN.getLanguage().equals(LocalizationManager.getLocale().getLanguage()))
            localeFormat = "%d%%%s";

        boolean discountEnabled = false;

        // Recomputes the same count as finalCrystals; any difference from the base crystals counts
        // as a discount.
        if (shopManager.calculateCrystalCountForShopItem(shopItem).compareTo(shopItem.getData().getCrystals()) != 0) {
            discountEnabled = true;
        }

        // A negative profit hides the plate. A zero profit or a discount derives the percentage
        // from the actual crystal ratio. Otherwise the configured fraction is used, e.g. 0.25
        // gives "25% ...". Locale.ENGLISH keeps the digits ASCII.
        if (profit < 0) {
            advantagePlate.setVisible(false);
        } else if (profit == 0 || discountEnabled) {
            advantagePlate.setVisible(true);
            advantagePlate.setText(String.format(Locale.ENGLISH, localeFormat, calculateProfit(shopItem), profitString));
            fullProfitUsed = true;
        } else {
            advantagePlate.setVisible(true);
            advantagePlate.setText(String.format(Locale.ENGLISH, localeFormat, Math.round(profit * 100), profitString));
            fullProfitUsed = true;
        }

        // Runs last so the layout sees the final old-price visibility and label sizes.
        pack();
    }

    @Override
    protected Color getPriceColor() {
        return Color.WHITE;
    }

    @Override
    protected NinePatch getPlateNinePatch() {
        return getAtlas().createPatch("shop_item_plate");
    }

    /**
     * Returns the percentage of extra crystals per equivalent unit over the crystal item with the
     * lowest equivalent (the first such item on a tie). Returns 0 when there is no item or no
     * crystal items.
     */
    private int calculateProfit(ShopItem shopItem) {
        if (shopItem == null) return 0;
        ShopManager shopManager = CoreManager.getInstance().getShopManager();
        List<ShopItem> crystalShopItems = shopManager.getState().getShopItemsByType(ShopItemData.Type.CRYSTALS);
        if (crystalShopItems == null || crystalShopItems.size() == 0) return 0;
        ShopItem baseItem = null;
        for (ShopItem item : crystalShopItems) {
            if (baseItem == null || baseItem.getData().getEquivalent() > item.getData().getEquivalent())
                baseItem = item;
        }
        if (baseItem == null) return 0;

        BBNumber baseItemCrystals = shopManager.calculateCrystalCountForShopItem(baseItem);
        BBNumber targetItemCrystals = shopManager.calculateCrystalCountForShopItem(shopItem);

        // Crystals per equivalent unit, e.g. 100 crystals for 1 gives 100, and 600 crystals for 5
        // gives 120.
        float baseEqValue = (float) baseItemCrystals
                .divide(NumberFactory.fromDouble(baseItem.getData().getEquivalent()), 4)
                .toDouble();

        float targetEqValue = (float) targetItemCrystals
                .divide(NumberFactory.fromDouble(shopItem.getData().getEquivalent()), 4)
                .toDouble();
        // Continuing the example, 120 / 100 - 1 = 0.2, which gives 20.
        int exactProfit = Math.round((targetEqValue / baseEqValue - 1) * 100);
        // Java's % keeps the sign of the dividend, so the value is truncated toward zero to a
        // multiple of 5: 23 becomes 20 and -7 becomes -5.
        int partialProfit = exactProfit - exactProfit % 5;
        return partialProfit;
    }
}
