/*
 * Coin pack card built on the same base card: setCoinsShopItem shows the coin amount in letter
 * format and picks a gold pack picture by index. It fills the price either as a crystal cost with
 * a crystal icon (item id 0) or from the linked shop item's price string. The constructor switches
 * the currency icon to coins, adds the crystal icon and installs the same drag-cancelling capture
 * listener, which passes the current item to the buy callback.
 */
package com.torromex.digga.controller.actors.crystalShop.shopPackElement;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.shop.ShopManager;
import com.torromex.digga.model.shop.entities.CoinsShopItem;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

public class SoftPackElement extends BaseElement {
    private static final String REGION_NAME = "shop_gold_item";
    private static final int DEFAULT_REGION_INDEX = 2;
    private CoinsShopItem shopItem;
    /**
     * Kept for building the replacement plate in setCoinsShopItem.
     */
    private AssetManager assetManager;

    private Image crystalPriceIcon;

    public SoftPackElement(AssetManager assetManager, Action<CoinsShopItem> buyRequestListener) {
        super(assetManager);

        this.assetManager = assetManager;

        currencyPlateView.setCurrencyDrawable("icon_coin_big");

        // Hidden until a crystal-priced item is shown; setCoinsShopItem positions it beside the
        // price.
        crystalPriceIcon = new Image(getAtlas().findRegion("icon_crystal_big"));
        ScaleHelper.setSize(crystalPriceIcon, 15, 15);
        crystalPriceIcon.setVisible(false);
        addActor(crystalPriceIcon);

        // Works like the crystal card's listener: a vertical drag beyond 10 scaled units cancels
        // the click.
        addCaptureListener(new ClickListener() {
            float touchY;
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                touchY = localToStageCoordinates(new Vector2(x, y)).y;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (Math.abs(touchY - localToStageCoordinates(new Vector2(x, y)).y)
                        > ScaleHelper.scale(10)) {
                    cancel();
                    touchY = -1f;
                }
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (shopItem == null) return;
                DelegateHelper.invoke(buyRequestListener, shopItem);
            }
        });
    }

    /**
     * A null item is ignored, and the previous item and views stay as they are.
     */
    public void setCoinsShopItem(CoinsShopItem shopItem) {
        if (shopItem == null) return;
        this.shopItem = shopItem;

        ShopManager shopManager = CoreManager.getInstance().getShopManager();
        // The coin amount is truncated to a whole number before letter formatting.
        currencyPlateView.setValue(CurrencyHelper.getLetterFormattedAmount(shopItem.getCoins().truncate(0)));
        currencyPlateView.setDiscountEnabled(false);

        TextureAtlas.AtlasRegion foundRegion = getAtlas().findRegion(REGION_NAME, shopItem.getIndex());
        if (foundRegion != null)
            packImage.setDrawable(new TextureRegionDrawable(foundRegion));
        else
            packImage.setDrawable(new TextureRegionDrawable(getAtlas().findRegion(REGION_NAME, DEFAULT_REGION_INDEX)));

        gmIcon.setVisible(shopItem.isGmEnter());
        gmPlate.setVisible(shopItem.isGmEnter());

        // An id of 0 means the price is a crystal amount and gets the crystal icon. Any other id
        // takes the price string of the shop item with that id, sets the price font to white and
        // swaps in the standard plate.
        if(shopItem.getShopItemId() == 0){
            priceLabel.setText(shopItem.getPrice().toString());
            crystalPriceIcon.setVisible(true);
        } else {
            String price = shopManager.getState().getShopItemById(shopItem.getShopItemId()).getPrice();
            priceLabel.setText(price); crystalPriceIcon.setVisible(false);
            priceLabel.getStyle().fontColor = Color.WHITE;
            plate.setDrawable(new NinePatchDrawable(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT,"shop_item_plate")));
        }
        // pack() runs first so the label has its final width and centred position before the icon
        // shift below.
        pack();
        if (crystalPriceIcon.isVisible()) {
            // Moving the label left by half the icon width and placing the icon at its right edge
            // centres the pair, e.g. a 15-unit icon shifts the label 7.5 units.
            priceLabel.setX(priceLabel.getX() - crystalPriceIcon.getWidth() / 2);
            crystalPriceIcon.setPosition(priceLabel.getRight(), priceLabel.getY(Align.center), Align.left);
        }
    }

    @Override
    protected NinePatch getPlateNinePatch() {
        return getAtlas().createPatch("shop_item_white_plate");
    }

    @Override
    protected Color getPriceColor() {
        // A fixed RGBA8888 color, read by the base constructor for the price label.
        return new Color(0x37A9F7FF);
    }

}
