/*
 * Builds and runs a full-screen shop alert that offers coin or crystal packs when the player lacks
 * enough of one currency. The constructor builds the fixed layers once: the tinted background, the
 * canopy strip with the scroll pane under it, and the header with the currency totals and close
 * button. updateView then reads the missing amount and a completion callback from the alert info,
 * fills the scroll pane with either coin packs or crystal packs, and fits the pane, canopy and
 * notice to the content height. The buy handlers hand items to the shop manager, then close the
 * alert and run the stored callback once a purchase succeeds.
 */
package com.torromex.digga.controller.actors.alerts;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.common.views.ScissorGroup;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.crystalShop.DividerElement;
import com.torromex.digga.controller.actors.crystalShop.shopPackElement.CrystalPackElement;
import com.torromex.digga.controller.actors.crystalShop.shopPackElement.SoftPackElement;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.CoinsShopItem;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.model.shop.entities.ShopItemData;
import com.torromex.digga.view.ShopSaleWrap;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.List;
import java.util.Locale;

public class AlertCrystalShopController extends AlertController implements ISafeAreaSlave {

    /**
     * Space between rows of the vertical group, in unscaled units passed through
     * ScaleHelper.scale.
     */
    private static final float ACTORS_SPACE = 20;
    private static final float SCROLL_BOT_PAD = 12;
    private static final float SCROLL_TOP_PAD = 36;
    /**
     * Height kept free above the scroll pane for the header and canopy; the pane never grows
     * taller than the screen height minus this and the top and bottom safe-area insets.
     */
    private static final float SCROLL_TOP_OFFSET = 120;
    /**
     * RGBA8888 value whose alpha byte 0xCC gives about 80% opacity, so the screen behind the alert
     * stays faintly visible.
     */
    private static final Color BACKGROUND_COLOR = new Color(0x4a4646CC);
    /**
     * Texture tiled across the canopy strip; createScrollPart loads it on demand if the asset
     * manager does not already hold it.
     */
    private static final String HEADER_IMAGE_PATH = "sprites/shops/crystal/crystal_shop_header.png";

    private AssetManager assetManager;
    /**
     * Completion action taken from the alert info; it runs only after a purchase succeeds, and may
     * be null.
     */
    private Runnable callback;

    private ScrollPane scrollPane;
    private Button closeButton;
    private VerticalGroup verticalGroup;
    private Group currencyGroup;
    private Image canopy;
    private Image lightCanopy;
    private Image canopyShadow;

    /**
     * The game size must be set before createViews, because every layout step there positions
     * actors relative to getWidth and getHeight.
     */
    protected AlertCrystalShopController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController);

        this.assetManager = assetManager;
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        createViews();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {

        // Stored so that updateView can subtract the same insets when it sizes the scroll pane
        // later.
        this.safeArea = safeArea;

        // Moves the currency box and the close button inward by the insets, keeping the 18 and 10
        // unit margins that createHeader used for the inset-free layout.
        currencyGroup.setPosition(getWidth() - ScaleHelper.scale(18) - safeArea.right, getHeight() - ScaleHelper.scale(18) - safeArea.top, Align.topRight);

        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);

        // Full available height here; updateView later shrinks the pane to the content height,
        // capped at this same value.
        scrollPane.setSize(getWidth(), getHeight() - ScaleHelper.scale(SCROLL_TOP_OFFSET) - safeArea.top - safeArea.bottom);
        scrollPane.setY(safeArea.bottom);

    }

    /**
     * Defaults to no insets, so the layout works even if applySafeArea is never called before
     * updateView.
     */
    private SafeArea safeArea = SafeArea.NONE;

    @Override
    protected void updateView() {

        // The alert info is an untyped map, so each entry is cast to the type the producer is
        // expected to store; a wrong type fails here with a ClassCastException.
        callback = (Runnable) getAlert().alertInfo.get(AlertInfo.block.key);
        BBNumber crystals = (BBNumber) getAlert().alertInfo.get(AlertInfo.crystals.key);
        if (crystals != null) {
            // The crystal amount is passed through truncate(0) before it is used as a price and a
            // threshold.
            crystals = crystals.truncate(0);
        }
        BBNumber coins = (BBNumber) getAlert().alertInfo.get(AlertInfo.coins.key);


        //Add content
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        Label currencyLabel = null;
        Image currencyIcon = null;

        // Coins take priority: when a positive coin amount is present the coin packs are shown,
        // and the crystal amount only feeds the combined coins-plus-crystals button; crystal packs
        // appear only when no positive coin amount is given.
        if (coins != null && coins.compareTo(NumberFactory.ZERO) > 0) {
            addCoinPacks(coins.truncate(0), crystals);
            // The amount is wrapped in libGDX color markup so it shows gold inside the localized
            // sentence, assuming the font has markup enabled.
            currencyLabel = new Label(String.format(LocalizationManager.get("SHOP_CURRENCY_LACK"), String.format("[#f1c40fff]%s[]", CurrencyHelper.getLetterFormattedAmount(coins))), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE));
            currencyIcon = new Image(atlas.findRegion("icon_coin_small"));
            ScaleHelper.setSize(currencyIcon, 15, 15);
        } else if (crystals != null && crystals.compareTo(NumberFactory.ZERO) > 0) {
            addCrystalPacks(crystals);
            currencyLabel = new Label(String.format(LocalizationManager.get("SHOP_CURRENCY_LACK"), String.format("[#37A9F7ff]%s[]", CurrencyHelper.getLetterFormattedAmount(crystals))), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE));
            currencyIcon = new Image(atlas.findRegion("icon_crystal_small"));
            ScaleHelper.setSize(currencyIcon, 15, 15);
        }
        // When neither amount is positive, nothing was added, so the method stops before resizing
        // the pane or adding the notice.
        if (currencyLabel == null || currencyIcon == null)
            return;

        //Set finally height
        float scrollPaneHeight = Math.min(verticalGroup.getPrefHeight(), getHeight() - ScaleHelper.scale(SCROLL_TOP_OFFSET) - safeArea.top - safeArea.bottom);
        scrollPane.setHeight(scrollPaneHeight);
        scrollPane.setPosition(getWidth() / 2, safeArea.bottom, Align.bottom);

        // The canopy, its light edge and its shadow are moved to follow the new pane top, since
        // their positions from createScrollPart assumed a full-height pane.
        canopy.setY(scrollPane.getTop(), Align.bottom);
        lightCanopy.setPosition(canopy.getX(Align.center), canopy.getTop(), Align.top);
        canopyShadow.setPosition(canopy.getX(Align.center), canopy.getY(), Align.top);

        // An opaque dark block covering the canopy plus the pane, from the group origin upward, so
        // the content area reads darker than the translucent background.
        Image highlight = new Image(TextureHelper.singleWhiteTexture());
        highlight.setColor(new Color(0x4a4646FF));
        //Set final full size
        float backHeight = (canopy.getHeight() + scrollPaneHeight);
        highlight.setSize(getWidth(), backHeight);

        addActor(highlight);
        // toBack puts the block at index zero, beneath even the translucent background added in
        // createBackground.
        highlight.toBack();

        ScaleHelper.setFontScale(currencyLabel, 15);
        currencyLabel.pack();

        NinePatch not = TextureHelper.scaleNinePatch(atlas.createPatch("rectangle_r4"));
        Image back = new Image(not);
        back.setFillParent(true);
        back.setColor(new Color(0x2e2e2eFF));

        Group notificationGroup = new Group();
        // Width is label plus icon plus 34 units of padding: 15 before the label, 4 between label
        // and icon, and 15 after the icon (15 + 4 + 15 = 34).
        notificationGroup.setSize(currencyLabel.getWidth() + ScaleHelper.scale(34) + currencyIcon.getWidth(),  ScaleHelper.scale(30));
        // Centered horizontally with its top 8 units below the canopy top, so the notice overlaps
        // the canopy strip.
        notificationGroup.setPosition(getWidth() / 2, canopy.getTop() - ScaleHelper.scale(8), Align.top);
        notificationGroup.addActor(back);
        currencyLabel.setPosition(ScaleHelper.scale(15), notificationGroup.getHeight() / 2, Align.left);
        currencyIcon.setPosition(currencyLabel.getRight() + ScaleHelper.scale(4), notificationGroup.getHeight() / 2, Align.left);
        notificationGroup.addActor(currencyLabel);
        notificationGroup.addActor(currencyIcon);

        addActor(notificationGroup);

    }

    @Override
    protected void startWork() {

        super.startWork();

        // Registers the store alert as open in the UI stack; closeRequest removes it, so the two
        // calls stay paired.
        UIStack.onOpen(UIStack.Controller.StoreAlert);
    }

    @Override
    protected void closeRequest() {

        super.closeRequest();

        UIStack.closed(UIStack.Controller.StoreAlert);
    }

    private void shopItemBuyRequest(ShopItem shopItem){

        // Marks this alert as waiting on the loader until one of the three purchase callbacks
        // removes it again.
        Loader.getInstance().addRequester(this);

        CoreManager coreManager = CoreManager.getInstance();

        // Each callback is wrapped in Gdx.app.postRunnable so its actor and loader changes run on
        // the libGDX render thread. On success the alert closes and then the stored callback runs.
        coreManager.getShopManager().buy(shopItem, () -> Gdx.app.postRunnable(() -> {

                    Loader.getInstance().removeRequester(this);

                    closeRequest();

                    if(callback != null) {
                        callback.run();
                    }

                }), () ->
        {
            // The second outcome only releases the loader and leaves the alert open, so the player
            // can pick another pack.
            Gdx.app.postRunnable(() -> {
                Loader.getInstance().removeRequester(this);
            });

        }, () -> Gdx.app.postRunnable(() -> {
            Loader.getInstance().removeRequester(this);

            // The third outcome releases the loader and also posts a negative in-game notification
            // with the localized purchase-failed text.
            coreManager.getIngameNotificationManager().addNotification(new GameNotification(GameNotification.NotificationType.Negative, LocalizationManager.get("NOTIFICATION_IAP_FAILED")));

        }));
    }

    private void coinsShopItemBuyRequest(CoinsShopItem item) {
        // A null item, for example from a pack element without an item set, is ignored instead of
        // being passed to the shop manager.
        if(item == null) {
            return;
        }
        CoreManager coreManager = CoreManager.getInstance();
        // Unlike the crystal purchase, this path closes the alert before the purchase finishes and
        // shows no loader.
        closeRequest();
        coreManager.getShopManager().buy(item, () -> {
            // The pack counts as the first one when its shop item id is 0; that flag and the item
            // id go to analytics before the callback runs.
            boolean firstPack = item.getShopItemId() == 0;
            coreManager.getAnalyticsManager().onBuyCoinsPackFromAlert(item.getId(), firstPack);
            DelegateHelper.run(callback);
        }, () -> {});
    }

    /**
     * Builds the persistent layers in drawing order: background first, then the canopy and scroll
     * pane, then the header on top so the close button and totals are never covered.
     */
    private void createViews() {

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());



        createBackground();

        createScrollPart();
        createHeader(atlas);
    }

    private void createBackground() {

        // A single white texture tinted with BACKGROUND_COLOR and stretched to fill the alert
        // gives a flat translucent overlay.
        Image background = new Image(TextureHelper.singleWhiteTexture());

        background.setColor(BACKGROUND_COLOR);
        background.setFillParent(true);
        addActor(background);
    }


    /**
     * Builds the top-right box with the current coin and crystal totals and the top-left close
     * button. The totals are read once, when the box is built.
     */
    private void createHeader(TextureAtlas atlas) {

        Image crystalsImage = new Image(atlas.findRegion("icon_crystal_big"));
        ScaleHelper.setSize(crystalsImage, 25, 25);

        Label.LabelStyle countStyle = new Label.LabelStyle();
        countStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        countStyle.fontColor = new Color(0x37A9F7FF);

        // The label is created empty and given its text after the font scale is set, so that pack
        // measures the scaled text.
        Label crystalsAmountLabel = new Label(null, countStyle);
        crystalsAmountLabel.setFontScale(ScaleHelper.scaleFont(20));
        crystalsAmountLabel.setText(CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getShopManager().getState().getCrystals()));
        crystalsAmountLabel.pack();
        crystalsAmountLabel.setAlignment(Align.right);


        Image coinsImage = new Image(atlas.findRegion("icon_coin_big"));
        ScaleHelper.setSize(coinsImage, 25, 25);

        Label.LabelStyle coinsCountStyle = new Label.LabelStyle();
        coinsCountStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        coinsCountStyle.fontColor = new Color(0x4a4646FF);

        Label coinsAmountLabel = new Label(null, coinsCountStyle);
        coinsAmountLabel.setFontScale(ScaleHelper.scaleFont(20));
        coinsAmountLabel.setText(CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getShopManager().getState().getCoins()));
        coinsAmountLabel.pack();
        coinsAmountLabel.setAlignment(Align.right);

        currencyGroup = new Group();
        currencyGroup.setHeight(ScaleHelper.scale(40));

        // Laid out left to right: coin total at x 10, coin icon 2 units after it, crystal total 8
        // units further, then the crystal icon nudged 1 unit down to line up visually.
        coinsAmountLabel.setPosition(ScaleHelper.scale(10), currencyGroup.getHeight() / 2f, Align.left);
        coinsImage.setPosition(coinsAmountLabel.getRight() + ScaleHelper.scale(2), coinsAmountLabel.getY(Align.center), Align.left);
        crystalsAmountLabel.setPosition(coinsImage.getRight() + ScaleHelper.scale(8), coinsImage.getY(Align.center), Align.left);
        crystalsImage.setPosition(crystalsAmountLabel.getRight(), crystalsAmountLabel.getY(Align.center) - ScaleHelper.scale(1), Align.left);

        // Adds 20 to the content span, which leaves 10 units of padding on each side given the
        // 10-unit start of the coin total.
        currencyGroup.setWidth(crystalsImage.getRight() - coinsAmountLabel.getX() + ScaleHelper.scale(20));

        // Initial placement with no safe area; applySafeArea repeats this with the insets
        // subtracted.
        currencyGroup.setPosition(getWidth() - ScaleHelper.scale(18), getHeight() - ScaleHelper.scale(18), Align.topRight);

        currencyGroup.addActor(coinsAmountLabel);
        currencyGroup.addActor(coinsImage);
        currencyGroup.addActor(crystalsAmountLabel);
        currencyGroup.addActor(crystalsImage);

        NinePatch coinsBgPatch = atlas.createPatch("light_blue_bg_r8");
        Image coinsBg = new Image(coinsBgPatch);
        coinsBg.setFillParent(true);
        currencyGroup.addActor(coinsBg);

        // The background patch is added last but pushed to the back, so it draws behind the labels
        // and icons.
        coinsBg.toBack();

        addActor(currencyGroup);

        TextureRegion closeButtonTexture = atlas.findRegion("navigation_button_close");
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(closeButtonTexture));
        ScaleHelper.setSize(closeButton, 55, 55);
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Plays the tap sound before closing so the feedback is not tied to the alert
                // still being on stage.
                AudioHelper.playSound(SoundType.tap);

                closeRequest();
            }
        });

        addActor(closeButton);
    }

    /**
     * Builds the canopy strip, its highlight and shadow, and the vertically scrolling pane that
     * holds the pack list.
     */
    private void createScrollPart() {

        if (!assetManager.isLoaded(HEADER_IMAGE_PATH)) {

            assetManager.load(HEADER_IMAGE_PATH, Texture.class);
            // finishLoadingAsset blocks until this one texture is ready, so the constructor can
            // use it at once at the cost of a possible stall.
            assetManager.finishLoadingAsset(HEADER_IMAGE_PATH);
        }

        Texture textureBackgroundStacked = assetManager.get(HEADER_IMAGE_PATH, Texture.class);
        // The texture is tiled rather than stretched, scaled by half of the UI scale, so the
        // pattern repeats across any screen width.
        Sprite tileSprite = new Sprite(textureBackgroundStacked);
        tileSprite.setScale(ScaleHelper.scale(0.5f));
        Drawable backgroundDrawable = new TiledDrawable(tileSprite);
        canopy = new Image(backgroundDrawable);
        canopy.setSize(getWidth(), ScaleHelper.scale(46));
        canopy.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(150), Align.top);
        addActor(canopy);

        lightCanopy = new Image(TextureHelper.singleWhiteTexture());
        // A 4-unit white line at 20% alpha along the canopy top gives it a lit edge.
        lightCanopy.getColor().a = 0.2f;
        lightCanopy.setSize(getWidth(), ScaleHelper.scale(4));
        lightCanopy.setPosition(canopy.getX(Align.center), canopy.getTop(), Align.top);
        addActor(lightCanopy);

        //add shadow under
        NinePatch shadowNinePatch = new NinePatch(assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("head_shadow"),
                1, 1, 0, 0);

        float shadowScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(20), shadowNinePatch.getTotalHeight());
        shadowNinePatch.scale(shadowScale, shadowScale);
        NinePatchDrawable shadowNinePatchDrawable = new NinePatchDrawable(shadowNinePatch);

        canopyShadow = new Image(shadowNinePatchDrawable);
        canopyShadow.setSize(canopy.getWidth(), ScaleHelper.scale(20));
        // The shadow's top is aligned to the canopy bottom, so it falls onto the content below.
        canopyShadow.setPosition(canopy.getX(Align.center), canopy.getY(), Align.top);
        addActor(canopyShadow);

        scrollPane = new ScrollPane(null);
        scrollPane.setSize(getWidth(), getHeight() - ScaleHelper.scale(SCROLL_TOP_OFFSET));
        scrollPane.setOverscroll(false, false);
        // Horizontal scrolling is disabled and vertical scrolling allowed; with overscroll off the
        // list stops at its ends without bouncing.
        scrollPane.setScrollingDisabled(true, false);
        // With touch-focus cancelling off, pack buttons keep their touch when a drag starts
        // scrolling.
        scrollPane.setCancelTouchFocus(false);
        addActor(scrollPane);

        verticalGroup = new VerticalGroup();
        verticalGroup.top();
        verticalGroup.padTop(ScaleHelper.scale(SCROLL_TOP_PAD));
        verticalGroup.padBottom(ScaleHelper.scale(SCROLL_BOT_PAD));
        verticalGroup.space(ScaleHelper.scale(ACTORS_SPACE));

        scrollPane.setActor(verticalGroup);
    }

    /**
     * The parameter holds the crystal amount the player is missing; packs that yield fewer
     * crystals than this are shown disabled.
     */
    private void addCrystalPacks(BBNumber coinPrice) {

        // The sale end date is multiplied by 1000, as it is stored in seconds and the app timer is
        // compared in milliseconds; the sale banner appears only while that end is still ahead.
        if (CoreManager.getInstance().getShopManager().getState().getExpensivePackSaleEndDate() * 1000L >
                CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime()) {

            verticalGroup.addActor(createSale());
        }

        // This flag is static on CrystalPackElement, so it is shared by all pack elements and is
        // reset before the new ones are created.
        CrystalPackElement.fullProfitUsed = false;

        // Hidden items are dropped and the rest ordered by their configured index, so the grid
        // order follows configuration rather than storage order.
        List<ShopItem> items = Stream.of(CoreManager.getInstance().getShopManager().getState().getShopItemsByType(ShopItemData.Type.CRYSTALS))
                .filter(item -> !item.getData().isHidden())
                .sorted((a, b) -> Integer.compare(a.getData().getIndex(), b.getData().getIndex()))
                .toList();

        Table table = new Table();

        for (int i = 0; i < items.size(); i++) {
            // Starts a new row before every third item after the first. For example, seven items
            // give rows of 3, 3 and 1.
            if (i != 0 && i % 3 == 0) {
                table.row();
            }

            CrystalPackElement packElement = new CrystalPackElement(assetManager, this::shopItemBuyRequest);
            packElement.setShopItem(items.get(i));

            BBNumber crystalCost = CoreManager.getInstance().getShopManager().calculateCrystalCountForShopItem(items.get(i));
            // The comparison is strict, so a pack that yields exactly the missing amount stays
            // enabled.
            if (crystalCost.compareTo(coinPrice) < 0) {
                packElement.setDisabled(true);
            }

            table.add(packElement).pad(ScaleHelper.scale(1));
        }

        verticalGroup.addActor(table);

    }

    /**
     * Builds the coin pack grid, disabling packs smaller than the missing coin amount. When a
     * crystal price is given, it adds a button below the grid that covers the shortfall with the
     * player's coins plus that many crystals.
     */
    private void addCoinPacks(BBNumber playerCoins, BBNumber crystalPrice) {

        List<CoinsShopItem> items = Stream.of(GameConfiguration.getInstance().getCoinsShopItemsDataCollection())
                .sorted((a, b) -> Integer.compare(a.getIndex(), b.getIndex()))
                .toList();

        Table table = new Table();

        for (int i = 0; i < items.size(); i++) {
            if (i != 0 && i % 3 == 0) {
                table.row();
            }

            SoftPackElement packElement = new SoftPackElement(assetManager, this::coinsShopItemBuyRequest);
            packElement.setCoinsShopItem(items.get(i));
            // The threshold is rebuilt from its string form before the strict less-than test, so a
            // pack equal to the missing amount stays enabled.
            if (items.get(i).getCoins().compareTo(NumberFactory.fromString(playerCoins.toString())) < 0) {
                packElement.setDisabled(true);
            }

            table.add(packElement).pad(ScaleHelper.scale(1));
        }

        Group group = new Group();
        group.setSize(getWidth(), ScaleHelper.scale(72));

        Label offerText = new Label(LocalizationManager.get("SHOP_BUY_FOR_CRYSTALS"),
                                    new Label.LabelStyle(
                                            FontUtils.getInstance().get(FontUtils.Font.Regular),
                                            new Color(0xEDDFC3FF)
                                    ));
        ScaleHelper.setFontScale(offerText, 13);
        offerText.pack();

        float horCutWidth = group.getWidth() - offerText.getWidth() - ScaleHelper.scale(86);
        if (horCutWidth < 0) {
            horCutWidth = 0;
        }

        Color lineColor = new Color(0xEDDFC3CC);
        Image leftLine = new Image(TextureHelper.singleWhiteTexture());
        Image rightLine = new Image(TextureHelper.singleWhiteTexture());
        leftLine.setColor(lineColor);
        rightLine.setColor(lineColor);
        leftLine.setSize(horCutWidth, ScaleHelper.scale(1));
        rightLine.setSize(horCutWidth, ScaleHelper.scale(1));
        offerText.setPosition(group.getWidth() / 2, group.getHeight(), Align.top);
        // The left line starts 10 units from the left edge and the right line ends 10 units from
        // the right edge, both at the text's vertical center.
        leftLine.setPosition(ScaleHelper.scale(10), offerText.getY(Align.center), Align.left);
        rightLine.setPosition(group.getWidth() - ScaleHelper.scale(10), offerText.getY(Align.center), Align.right);

        group.addActor(leftLine);
        group.addActor(rightLine);
        group.addActor(offerText);

        // The combined button appears only for a positive crystal price; otherwise the grid holds
        // the coin packs alone.
        if (crystalPrice != null && crystalPrice.compareTo(NumberFactory.ZERO) > 0) {

            TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

            // The 50-unit left and right borders stay fixed while the middle stretches to the
            // 260-unit width set below. The patch is scaled so its total height equals the 57-unit
            // button height.
            NinePatch patch = new NinePatch(atlas.findRegion("button_buy_blue_active"), 50, 50, 0, 0);
            float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), patch.getTotalHeight());
            patch.scale(scale, scale);

            TintFixedSizeButton buyButton = new TintFixedSizeButton(new NinePatchDrawable(patch));
            buyButton.center();
            buyButton.setHeight(ScaleHelper.scale(57));
            buyButton.padBottom(ScaleHelper.scale(4));

            Label.LabelStyle styleBig = new Label.LabelStyle();
            styleBig.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
            styleBig.fontColor = new Color(0x957369FF);

            BBNumber currentCoins = CoreManager.getInstance().getShopManager().getState().getCoins();
            Label coinsLabel = new Label(CurrencyHelper.getLetterFormattedAmount(currentCoins), styleBig);
            coinsLabel.setFontScale(ScaleHelper.scaleFont(20));
            coinsLabel.pack();

            // The button's cells read left to right as current coins, coin icon, plus sign,
            // crystal price and crystal icon.
            buyButton.add(coinsLabel);

            Image coinImage = new Image(atlas.findRegion("icon_coin_big"));
            ScaleHelper.setSize(coinImage, 25, 25);

            buyButton.add(coinImage).size(coinImage.getWidth(), coinImage.getHeight());

            Label.LabelStyle styleBigWhite = new Label.LabelStyle();
            styleBigWhite.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
            styleBigWhite.fontColor = Color.WHITE;

            Label plusLabel = new Label(" + ", styleBig);
            plusLabel.setFontScale(ScaleHelper.scaleFont(20));
            plusLabel.pack();

            buyButton.add(plusLabel);

            Label.LabelStyle crystalPriceStyle = new Label.LabelStyle();
            crystalPriceStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
            crystalPriceStyle.fontColor = new Color(0x10C1FBFF);

            Label crystalPriceLabel = new Label(crystalPrice.toString(), crystalPriceStyle);
            crystalPriceLabel.setFontScale(ScaleHelper.scaleFont(20));
            crystalPriceLabel.pack();

            buyButton.add(crystalPriceLabel);
            buyButton.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    // The alert closes first; spendCrystals then receives the stored callback as
                    // its success action and null as the other action.
                    closeRequest();

                    CoreManager.getInstance().getAnalyticsManager().onPurchaseWithCrystalsAndCoins();
                    CoreManager.getInstance().getShopManager().spendCrystals(NumberFactory.fromString(crystalPrice.toString()), callback, null);
                    GlobalEventBus.sendEvent(115);
                }
            });

            Image crystalImage = new Image(atlas.findRegion("icon_crystal_big"));
            ScaleHelper.setSize(crystalImage, 25, 25);

            buyButton.add(crystalImage).size(crystalImage.getWidth(), crystalImage.getHeight());
            buyButton.setWidth(ScaleHelper.scale(260));

            // The bottom is set 9 units below the group, so the button hangs slightly past the
            // 72-unit caption area.
            buyButton.setPosition(group.getWidth() / 2, -ScaleHelper.scale(9), Align.bottom);

            group.addActor(buyButton);

            table.row();
            // Placed in its own row spanning all three pack columns beneath the grid.
            table.add(group).colspan(3);
        }

        verticalGroup.addActor(table);

    }

    /**
     * Builds the sale banner: a countdown wrapped between two dividers inside a group 90% of the
     * alert's width.
     */
    private Actor createSale(){

        ScissorGroup scissorGroup = new ScissorGroup();

        ShopSaleWrap saleWrap = new ShopSaleWrap(assetManager) {
            @Override
            public void act(float delta) {
                super.act(delta);

                CoreManager coreManager = CoreManager.getInstance();

                long endTime = coreManager.getShopManager().getState().getExpensivePackSaleEndDate() * 1000L;
                long currentTime = coreManager.getAntiCheatManager().getAppTimer().getActualTime();

                // Once the end time has passed, the text stays fixed at zeros instead of showing a
                // negative difference.
                if (endTime < currentTime) {
                    this.setDate("00:00:00");
                    return;
                }
                DateUtils.DateDiff diff = DateUtils.diffFromTo(currentTime, endTime);

                if(diff.totalDays > 0) {
                    // With at least one whole day left, the day count is rounded up by one. For
                    // example, 1 day and 5 hours left shows 2 days. Under a full day it switches
                    // to hours, minutes and seconds.
                    setDate(String.format(Locale.ENGLISH, "%s %s", diff.totalDays + 1, LocalizationManager.format("CLAN_CHAT_TIME_DAYS_UNTIL", diff.totalDays + 1)));
                }else {
                    this.setDate(diff.toHMSString());
                }
            }
        };

        DividerElement dividerElementLeft = new DividerElement(assetManager);
        DividerElement dividerElementRight = new DividerElement(assetManager);

        scissorGroup.setSize(getWidth() * 0.9f, saleWrap.getHeight());

        // The dividers sit 55 units in from each side, facing outward from the centered sale text.
        dividerElementLeft.setPosition(ScaleHelper.scale(55), scissorGroup.getHeight() / 2, Align.right);
        dividerElementRight.setPosition(scissorGroup.getWidth() - ScaleHelper.scale(55), scissorGroup.getHeight() / 2, Align.left);

        saleWrap.setPosition(scissorGroup.getWidth() / 2, scissorGroup.getHeight() / 2, Align.center);

        scissorGroup.addActor(dividerElementLeft);
        scissorGroup.addActor(dividerElementRight);
        scissorGroup.addActor(saleWrap);

        return scissorGroup;
    }
}
