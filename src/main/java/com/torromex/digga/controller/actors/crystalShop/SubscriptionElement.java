/*
 * Draws the crystal shop's subscription card as a scene2d group. The card has a background, a
 * title with four check-marked selling points, a subscribe button showing price and period, about
 * texts with two links, and a restore label. The constructor builds the views once and then
 * subscribes to two shop state events. Shop item updates only move and refresh the price and
 * period labels, while a subscription change rebuilds every child. An inactive subscription gets
 * the taller card with the subscribe button, and an active one gets the shorter card without it.
 * After each rebuild the owning table cell is resized and the table and its scroll pane are laid
 * out again, and dispose must be called to drop both event subscriptions.
 */
package com.torromex.digga.controller.actors.crystalShop;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.ShopItem;

import java.util.Locale;

import rx.Subscription;

public class SubscriptionElement extends Group implements Disposable {
    private static final float WIDTH = 256f;
    private static final float HEIGHT = 290f;
    /**
     * Heights are unscaled units passed through ScaleHelper: HEIGHT_BOUGHT is used while the
     * subscription is active, HEIGHT_EXTENDED otherwise.
     */
    private static final float HEIGHT_BOUGHT = 526f;
    private static final float HEIGHT_EXTENDED = 617f;
    private static final float BG_WIDTH = 240f;
    private static final float RESTORE_HEIGHT = 20f;

    /**
     * Colors are RGBA8888 ints; every style below gets a cpy() so a label changing its style color
     * cannot alter these shared statics.
     */
    private static final Color BROWN_COLOR = new Color(0x4a4646ff);
    private static final Color LIGHT_BROWN_COLOR = new Color(0xb1a29aff);
    private static final Color PRICE_COLOR = Color.WHITE;
    private static final Color ABOUT_COLOR = new Color(0x957369ff);

    private Image background;
    private Image subscribeBtn;
    private Image subscribeBtnPlate;
    private Label price;
    private Label subscriptionPeriod;
    private TextureAtlas atlas;

    private ShopItem shopItem;
    /**
     * Stays null until setCell is called; until then rebuilds skip resizing the cell.
     */
    private Cell<SubscriptionElement> cell;
    private Table table;
    /**
     * May be null, in which case subscribe clicks do nothing.
     */
    private ShopItemElement.ShopItemElementListener listener;

    /**
     * Both handles are kept only so dispose can unsubscribe and the shop state stops calling back
     * into this actor.
     */
    private Subscription shopItemUpdatedSubscription;
    private Subscription subscriptionChangeSubscription;

    public SubscriptionElement(AssetManager assetManager, Table table, ShopItem item,
                               ShopItemElement.ShopItemElementListener listener) {
        this.table = table;
        // AssetManager.get needs the sprite pack already loaded; the atlas is reused by every
        // rebuild.
        atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        shopItem = item;
        this.listener = listener;

        // Views are built before subscribing, so later price updates find price,
        // subscriptionPeriod and subscribeBtn already created when the card is inactive.
        recreateViews(null);

        shopItemUpdatedSubscription =  CoreManager.getInstance().getShopManager().getState().getShopItemsUpdatedEvent()
                .subscribe(this::onShopItemsUpdated);
        // The event carries Void, matching recreateViews' ignored parameter, so every change
        // rebuilds the whole card.
        subscriptionChangeSubscription = CoreManager.getInstance().getShopManager().getState()
                .getSubscriptionChangedEvent().subscribe(this::recreateViews);
    }

    @Override
    public void dispose() {
        // Null checks let dispose run safely even if construction failed before a subscription was
        // stored.
        if (shopItemUpdatedSubscription != null) {
            shopItemUpdatedSubscription.unsubscribe();
        }

        if (subscriptionChangeSubscription != null) {
            subscriptionChangeSubscription.unsubscribe();
        }
    }

    @SuppressWarnings("WeakerAccess")
    final void recreateViews(Void ignored) {
        // Removes all children, including old labels; price and subscribeBtn fields still point at
        // the old actors until createSubscribeButton replaces them.
        clearChildren();

        boolean subscriptionActive = CoreManager.getInstance().getShopManager().getState().isSubscriptionActive();

        if (!subscriptionActive) {
            // The group size must be set before createBg, which takes the background height and
            // top anchor from getHeight().
            ScaleHelper.setSize(this, WIDTH, HEIGHT_EXTENDED);

            createBg(atlas);
            // The background is resized to the full extended height, then children are cleared and
            // the background re-added so it is the bottom child under the button and texts.
            ScaleHelper.setSize(background, BG_WIDTH, HEIGHT_EXTENDED);
            clearChildren();
            addActor(background);
            createSubscribeButton(atlas);
            createTopPart(atlas);
            createAboutInfo();
        } else {
            ScaleHelper.setSize(this, WIDTH, HEIGHT_BOUGHT);

            createBg(atlas);
            createTopPart(atlas);
            createAboutInfo();
        }

        // The restore label is added in both states and sits just below the card's bottom edge.
        createRestoreButton();

        // Tells the table to reserve the new size, e.g. an inactive card at scale 1 asks for 256
        // by 617.
        if (this.cell != null) {
            this.cell.size(getWidth(), getHeight());
        }

        // table.getParent() is cast to ScrollPane, so the table must sit directly in a scroll pane
        // or this throws ClassCastException.
        if (table != null) {
            table.invalidate();
            table.layout();

            ((ScrollPane) table.getParent()).invalidate();
        }
    }

    private void onRestoreClick() {
        // Restoring is handed to the shop manager; this element changes no views here and relies
        // on the shop events for updates.
        CoreManager.getInstance().getShopManager().restoreInapps();
    }

    private void onSubscribeClick() {
        // Both listener and shopItem must be set for a buy request to be sent.
        if (listener != null && shopItem != null) {
            listener.onItemBuyRequest(shopItem);
        }
    }

    private void onAboutClick() {
        // Builds the extended layout without checking subscription state, and unlike recreateViews
        // resizes the cell before adding the children.
        ScaleHelper.setSize(this, WIDTH, HEIGHT_EXTENDED);
        ScaleHelper.setSize(background, BG_WIDTH, HEIGHT_EXTENDED);

        if (this.cell != null) {
            this.cell.size(getWidth(), getHeight());
        }

        clearChildren();
        addActor(background);
        createSubscribeButton(atlas);
        createTopPart(atlas);
        createAboutInfo();

        createRestoreButton();

        if (table != null) {
            table.invalidate();
            table.layout();

            ((ScrollPane) table.getParent()).invalidate();
        }
    }

    @SuppressWarnings("WeakerAccess")
    final void onShopItemsUpdated(Void ignored) {
        // In the active layout createSubscribeButton never runs, so price may be null and the
        // update is skipped.
        if (shopItem != null && price != null && subscriptionPeriod != null) {
            price.setText(shopItem.getPrice());
            price.pack();
            // pack shrinks the label to its text, so the fixed 65-unit width is restored to keep
            // the centered price in the same box.
            price.setWidth(ScaleHelper.scale(65));
            price.setPosition(subscribeBtn.getX() - ScaleHelper.scale(14), subscribeBtn.getTop() -
                    ScaleHelper.scale(6), Align.topRight);

            subscriptionPeriod.setPosition(price.getX(Align.center), price.getY() - ScaleHelper.scale(3),
                    Align.top);
        }
    }

    private void createRestoreButton() {
        // Uses the same color value as ABOUT_COLOR, but as its own instance.
        Label restoreBtn = new Label(LocalizationManager.get("RESTORE"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0x957369ff)));

        // A negative y puts the label 6 scaled units below the group's bottom edge.
        restoreBtn.setPosition(getWidth() / 2, ScaleHelper.scale(-6), Align.top);

        addActor(restoreBtn);

        restoreBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onRestoreClick();
            }
        });
    }

    private void createBg(TextureAtlas atlas) {
        // A nine-patch keeps its corners unstretched at any height; the height copies the group's,
        // so this must run after the group is sized.
        background = new Image(atlas.createPatch("subscription_bg"));
        background.setSize(ScaleHelper.scale(BG_WIDTH), getHeight());
        // Anchored top-center, so the narrower 240 background is centered within the 256-wide
        // group.
        background.setPosition(getWidth() / 2, getHeight(), Align.top);

        addActor(background);
    }

    private void createTopPart(TextureAtlas atlas) {
        Label.LabelStyle titleStyle =
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), BROWN_COLOR.cpy());
        Label title = new Label(LocalizationManager.get("SUB_TITLE"), titleStyle);
        title.setFontScale(ScaleHelper.scaleFont(20));
        title.pack();
        // The title's top-left sits 73 units from the left and 20 below the card top.
        title.setPosition(ScaleHelper.scale(73), getHeight() - ScaleHelper.scale(20), Align.topLeft);

        addActor(title);

        // The first selling point starts 14 units under the title's bottom.
        float lineYPos = title.getY() - ScaleHelper.scale(14);

        Label.LabelStyle descriptionStyle =
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), BROWN_COLOR.cpy());

        // Reads keys SUB_SELL_1 to SUB_SELL_4. Each line starts 8 units under the previous line's
        // bottom, so a line that wraps onto two rows pushes the later ones down.
        for (int i = 1; i <= 4; i++) {
            Label descriptionLine = new Label(LocalizationManager.get(String.format("SUB_SELL_%s", i)),
                    descriptionStyle);
            descriptionLine.setWrap(true);
            descriptionLine.setAlignment(Align.topLeft);
            // The width is set before pack so the wrapped height is computed for 180 units; pack
            // also changes the width, so it is set again afterwards.
            descriptionLine.setWidth(ScaleHelper.scale(180));
            descriptionLine.setFontScale(ScaleHelper.scaleFont(13));
            descriptionLine.pack();
            descriptionLine.setWidth(ScaleHelper.scale(180));
            descriptionLine.setPosition(ScaleHelper.scale(68), lineYPos, Align.topLeft);

            addActor(descriptionLine);

            Image checkMark = new Image(atlas.findRegion("check_sign"));
            ScaleHelper.setSize(checkMark, 19, 19);
            // The check mark's right edge sits 15 units left of its text, vertically centered on
            // the whole wrapped block.
            checkMark.setPosition(descriptionLine.getX() - ScaleHelper.scale(15), descriptionLine.getY(Align.center),
                    Align.right);

            addActor(checkMark);

            lineYPos = descriptionLine.getY() - ScaleHelper.scale(8);
        }
    }

    private void createSubscribeButton(TextureAtlas atlas) {
        subscribeBtnPlate = new Image(atlas.createPatch("green_bg_w_shdw"));
        // The green plate spans the full card width and is the actor that receives subscribe
        // clicks.
        ScaleHelper.setSize(subscribeBtnPlate, WIDTH, 71f);
        subscribeBtnPlate.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(186), Align.top);

        addActor(subscribeBtnPlate);

        NinePatch ninePatch = atlas.createPatch("round_blank_btn");
        subscribeBtn = new Image(ninePatch);
        // The button image and the labels drawn over the plate are untouchable, so touches on them
        // reach the plate's listener.
        subscribeBtn.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(subscribeBtn, 146f, 50f);
        subscribeBtn.setPosition(subscribeBtnPlate.getRight() - ScaleHelper.scale(18),
                subscribeBtnPlate.getY(Align.center) + ScaleHelper.scale(2), Align.right);

        addActor(subscribeBtn);

        Label.LabelStyle subscribeStyle =
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), BROWN_COLOR.cpy());

        Label subscribeLabel = new Label(LocalizationManager.get("SUB_BUTTON"), subscribeStyle);
        subscribeLabel.setFontScale(ScaleHelper.scaleFont(16));
        subscribeLabel.pack();
        subscribeLabel.setTouchable(Touchable.disabled);
        subscribeLabel.setPosition(subscribeBtn.getX(Align.center), subscribeBtn.getY(Align.center),
                Align.center);

        addActor(subscribeLabel);

        Label.LabelStyle priceStyle =
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), PRICE_COLOR.cpy());
        // The initial text is replaced by the item's price in onShopItemsUpdated below whenever
        // shopItem is set.
        price = new Label("TEST_NUM", priceStyle);
        price.setWidth(ScaleHelper.scale(65));
        price.setWrap(true);
        price.setAlignment(Align.center);
        price.setFontScale(ScaleHelper.scaleFont(16));
        price.pack();
        price.setWidth(ScaleHelper.scale(65));
        price.setTouchable(Touchable.disabled);
        price.setPosition(subscribeBtn.getX() - ScaleHelper.scale(14), subscribeBtn.getTop() -
                ScaleHelper.scale(6), Align.topRight);

        addActor(price);

        Label.LabelStyle subscriptionPeriodStyle =
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), BROWN_COLOR.cpy());

        subscriptionPeriod = new Label(LocalizationManager.get("SUB_MONTH"), subscriptionPeriodStyle);
        subscriptionPeriod.setFontScale(ScaleHelper.scaleFont(9));
        subscriptionPeriod.pack();
        subscriptionPeriod.setTouchable(Touchable.disabled);
        subscriptionPeriod.setPosition(price.getX(Align.center),
                price.getY() - ScaleHelper.scale(3), Align.top);

        addActor(subscriptionPeriod);

        // Fills in the price right away instead of waiting for the next shop items event.
        onShopItemsUpdated(null);

        subscribeBtnPlate.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The plate fades to 30% opacity while pressed; touchUp restores full opacity even
                // if the pointer is released outside the plate.
                subscribeBtnPlate.getColor().a = 0.3f;

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                subscribeBtnPlate.getColor().a = 1f;
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onSubscribeClick();
            }
        });
    }

    @SuppressWarnings("unused")
    private void createAboutButton(TextureAtlas atlas) {
        NinePatch ninePatch = atlas.createPatch("sub_grey_btn");
        TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
        btnStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        btnStyle.fontColor = LIGHT_BROWN_COLOR.cpy();
        btnStyle.up = new NinePatchDrawable(ninePatch);

        TextButton aboutButton = new TextButton(LocalizationManager.get("SUB_ABOUT_BUTTON"), btnStyle);

        aboutButton.getLabel().setFontScale(ScaleHelper.scaleFont(9));
        aboutButton.getLabel().pack();
        aboutButton.pack();
        ScaleHelper.setSize(aboutButton, 80, 26);
        // Anchored at the bottom-center of the background.
        aboutButton.setPosition(background.getX(Align.center), background.getY(), Align.bottom);
        aboutButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onAboutClick();
            }
        });

        addActor(aboutButton);
    }

    private void createAboutInfo() {
        // Takes the first three letters of the platform type in upper case, e.g. Android gives
        // "AND" and iOS gives "IOS". These pick localization keys such as SUB_ABOUT_1_AND.
        String os = Gdx.app.getType().name().toUpperCase(Locale.ENGLISH).substring(0, 3);

        // Desktop builds show the Android texts
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            os = "AND";
        }

        // The first about line starts 348 units above the card's bottom in both card heights, not
        // relative to the top.
        float lineYPos = ScaleHelper.scale(348);

        Label.LabelStyle aboutStyle =
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), ABOUT_COLOR.cpy());

        Label.LabelStyle urlStyle =
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), BROWN_COLOR.cpy());

        float lineWidth = 212f;

        // Reads three about lines, each wrapped at 212 units, with a 4-unit gap below each.
        for (int i = 1; i <= 3; i++) {
            Label aboutLine = new Label(LocalizationManager.get(String.format("SUB_ABOUT_%s_%s", i, os)), aboutStyle);
            aboutLine.setWrap(true);
            aboutLine.setAlignment(Align.topLeft);
            aboutLine.setWidth(ScaleHelper.scale(lineWidth));
            aboutLine.setFontScale(ScaleHelper.scaleFont(13));
            aboutLine.pack();
            aboutLine.setWidth(ScaleHelper.scale(lineWidth));
            aboutLine.setPosition(background.getX() + ScaleHelper.scale(16), lineYPos, Align.topLeft);

            addActor(aboutLine);

            if (i == 3) {
                // The third line is restyled as a link; the new style needs another pack, width
                // reset and repositioning, and its click opens the configured subscription URL.
                aboutLine.setStyle(urlStyle);
                aboutLine.pack();
                aboutLine.setWidth(ScaleHelper.scale(lineWidth));
                aboutLine.setPosition(background.getX() + ScaleHelper.scale(16), lineYPos, Align.topLeft);

                aboutLine.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);

                        Gdx.net.openURI(GameConfiguration.getInstance().getAboutSubscriptionUrl());
                    }
                });
            }

            lineYPos = aboutLine.getY() - ScaleHelper.scale(4);
        }

        // The policy label does not wrap, so its 216-unit width only affects alignment; it is
        // placed under the third about line.
        Label privacyPolicy = new Label(LocalizationManager.get("SUB_ABOUT_POLICY"), urlStyle);
        privacyPolicy.setFontScale(ScaleHelper.scaleFont(13));
        privacyPolicy.setAlignment(Align.topLeft);
        privacyPolicy.setWidth(ScaleHelper.scale(216));
        privacyPolicy.pack();
        privacyPolicy.setWidth(ScaleHelper.scale(216));
        privacyPolicy.setPosition(background.getX() + ScaleHelper.scale(16), lineYPos, Align.topLeft);
        privacyPolicy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                Gdx.net.openURI(GameConfiguration.getInstance().getPrivacyPolicyUrl());
            }
        });

        addActor(privacyPolicy);
    }

    /**
     * Meant to be called by whoever adds this element to the table, so later rebuilds can resize
     * the cell to the new card height.
     */
    public void setCell(Cell<SubscriptionElement> cell) {
        this.cell = cell;
    }
}
