/*
 * A shop card showing one ShopItem, 146 by 118 design units before ScaleHelper scaling, with a
 * background, a buy button carrying the price, a crystal-count row, a wrapping text label and a
 * sale badge with a discount line. The constructor builds every part first and then calls
 * update(), which touches all the labels and groups, and it subscribes to the shop's items-updated
 * event so the card refreshes itself. update() picks the no-ads layout for items that disable ads
 * and the crystal layout otherwise. Button taps reach the listener until dispose() clears it and
 * unsubscribes.
 */
package com.torromex.digga.controller.actors.crystalShop;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.ShopItem;

import com.torromex.common.number.BBNumber;

import rx.Subscription;

public class ShopItemElement extends Group implements Disposable {
    /**
     * Supplied by the owning list, and receives this card's ShopItem on each tap of the buy
     * button.
     */
    interface ShopItemElementListener {
        void onItemBuyRequest(ShopItem item);
    }

    private ShopItem shopItem;

    private Label priceLabel;
    private Label crystalLabel;
    private Group crystalPriceGroup;
    private Group saleGroup;
    private Label saleLabel;
    private Label textLabel;

    private ShopItemElementListener listener;
    private Subscription shopItemUpdatedSubscription;

    public ShopItem getShopItem() {
        return shopItem;
    }

    ShopItemElement(ShopItem shopItem, ShopItemElementListener listener, AssetManager assetManager) {
        // Set first because every create method positions its parts from getWidth() and
        // getHeight().
        ScaleHelper.setSize(this, 146, 118);
        this.shopItem = shopItem;
        this.listener = listener;
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        Image background = new Image(atlas.findRegion("shop_pack_bg"));
        // Ten units shorter than the card, which leaves room at the top for the sale badge to
        // overhang.
        ScaleHelper.setSize(background, 146, 108);
        addActor(background);

        createButton(atlas);
        createCrystalCountLabel(atlas);
        createTextLabel();
        createSaleElements(atlas);

        update();

        shopItemUpdatedSubscription =
                CoreManager.getInstance().getShopManager().getState().getShopItemsUpdatedEvent()
                        .subscribe(this::onShopItemsUpdated);
    }

    void onShopItemsUpdated(Void v) {
        update();
    }

    private void update() {
        if (shopItem.getData().isAdsDisabled()) {
            updateForNoAds();
        } else {
            updateForCrystals();
        }

        // The price is refreshed in both layouts.
        priceLabel.setText(shopItem.getPrice());
    }

    private void updateForNoAds() {
        saleGroup.setVisible(false);
        crystalPriceGroup.setVisible(false);

        textLabel.setText(LocalizationManager.get("CRYSTALS_SHOP_NOADS_PURCHASE_TITLE"));
        // validate() lays out the wrapped text at its fixed width before the label is centred 25
        // units below the card's top.
        textLabel.validate();
        textLabel.setPosition(getWidth() / 2.0f,
                getHeight() - ScaleHelper.scale(25),
                Align.center);
    }

    private void updateForCrystals() {
        BBNumber totalCrystals = CoreManager.getInstance().getShopManager()
                .calculateCrystalCountForShopItem(shopItem);

        // The badge shows only when the computed total differs from the item's base crystals. For
        // base 100 and total 120, the badge shows 100 under the discount line and the main row
        // shows 120. When the two are equal, the badge is hidden and its old text is left as it
        // was.
        saleGroup.setVisible(totalCrystals.compareTo(shopItem.getData().getCrystals()) != 0);

        if (saleGroup.isVisible()) {
            saleLabel.setText(CurrencyHelper.getSpaceSeparatedAmount(shopItem.getData().getCrystals()));
        }

        crystalPriceGroup.setVisible(true);

        crystalLabel.setText(CurrencyHelper.getSpaceSeparatedAmount(totalCrystals));
    }

    @Override
    public void dispose() {
        if (shopItemUpdatedSubscription != null && !shopItemUpdatedSubscription.isUnsubscribed()) {
            shopItemUpdatedSubscription.unsubscribe();
        }

        shopItemUpdatedSubscription = null;
        // A click after this does nothing, because the click handler checks listener for null. The
        // card is not removed from its parent here.
        listener = null;
    }

    private void createButton(TextureAtlas atlas) {
        // The left and right 56-pixel columns keep their width while the middle stretches, and
        // with top and bottom set to 0 the whole height stretches.
        NinePatch ninePatch = new NinePatch(
                atlas.findRegion("button_mini_rounded_active"),
                56, 56, 0, 0
        );

        // A factor derived from the 57-unit target height and the patch's total height is applied
        // to both axes, so the fixed end columns scale along with the height.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), ninePatch.getTotalHeight());
        ninePatch.scale(scale, scale);

        Button button = new TintFixedSizeButton(new NinePatchDrawable(ninePatch));
        ScaleHelper.setSize(button, 111, 57);
        // Anchored at its bottom centre 8 units up, so with a height of 57 its top edge is at 65.
        button.setPosition(getWidth() / 2.0f, ScaleHelper.scale(8), Align.bottom);

        addActor(button);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        priceLabel = new Label(null, labelStyle);
        priceLabel.setFontScale(ScaleHelper.scaleFont(13));
        priceLabel.pack();
        priceLabel.setAlignment(Align.center);

        button.center();
        button.add(priceLabel);

        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event,
                                float x,
                                float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);

                if (listener != null) {
                    listener.onItemBuyRequest(shopItem);
                }
            }
        });
    }

    private void createCrystalCountLabel(TextureAtlas atlas) {
        Table table = new Table();
        table.center();
        ScaleHelper.setSize(table, 110, 25);
        // With its bottom at 63, the row sits just under the button's top edge at 65 (8 + 57).
        table.setPosition(getWidth() / 2.0f, ScaleHelper.scale(63), Align.bottom);
        addActor(table);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        crystalLabel = new Label(null, labelStyle);
        crystalLabel.setFontScale(ScaleHelper.scaleFont(20));
        crystalLabel.pack();

        table.add(crystalLabel);

        Image crystalImage = new Image(atlas.findRegion("icon_crystal_small"));
        ScaleHelper.setSize(crystalImage, 19, 19);
        table.add(crystalImage);

        // Kept so the crystal layout and the no-ads layout can show or hide the label and the icon
        // together.
        crystalPriceGroup = table;
    }

    private void createTextLabel() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);

        textLabel = new Label(null, labelStyle);
        textLabel.setFontScale(ScaleHelper.scaleFont(13));
        textLabel.pack();

        // Only the width is fixed, 20 units narrower than the card, so that wrapping breaks lines
        // inside it; the height starts at 0.
        textLabel.setSize(getWidth() - ScaleHelper.scale(20), 0);
        textLabel.setWrap(true);
        textLabel.setAlignment(Align.top);

        addActor(textLabel);
    }

    private void createSaleElements(TextureAtlas atlas) {
        saleGroup = new Group();
        ScaleHelper.setSize(saleGroup, 75, 20);
        // Anchored at its top centre 3 units below the card's top. With a height of 20 it spans 95
        // to 115, straddling the background's top edge at 108.
        saleGroup.setPosition(getWidth() / 2.0f, getHeight() - ScaleHelper.scale(3), Align.top);
        addActor(saleGroup);

        Image background = new Image(atlas.findRegion("sale_price_bg"));
        background.setFillParent(true);
        saleGroup.addActor(background);


        Table table = new Table();
        table.center();
        table.setFillParent(true);
        saleGroup.addActor(table);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        saleLabel = new Label(null, labelStyle);
        saleLabel.setFontScale(ScaleHelper.scaleFont(10));
        saleLabel.pack();
        saleLabel.setAlignment(Align.center);

        table.add(saleLabel)
                .padBottom(ScaleHelper.scale(4))
                .padRight(ScaleHelper.scale(2));

        Image image = new Image(atlas.findRegion("sale_price_crystal"));
        ScaleHelper.setSize(image, 10, 20);
        table.add(image)
                .padLeft(ScaleHelper.scale(2));


        // Added after the table so it draws over the base price, centred 2 units above the badge's
        // middle.
        Image line = new Image(atlas.findRegion("discount_line"));
        ScaleHelper.setSize(line, 51, 2);
        line.setPosition(saleGroup.getWidth() / 2.0f,
                saleGroup.getHeight() / 2.0f + ScaleHelper.scale(2),
                Align.center);
        saleGroup.addActor(line);
    }
}
