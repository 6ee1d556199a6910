/*
 * Builds the store tab of the shop as a scrolling column of elements whose kinds and order come
 * from the store settings, with a separate order used while any subscription is active.
 * createViews lays down a background, the scroll pane, the canopy sign and a currency badge, then
 * feeds each configured entry through addItem into the vertical group. Purchases and bus event 601
 * end in recreateViews, which clears every child and builds the whole tab again. Coin and crystal
 * change events rebuild only the currency badge, posted to the render thread.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.store;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.ScissorGroup;
import com.torromex.digga.controller.actors.crystalShop.AdsDisablingElement;
import com.torromex.digga.controller.actors.crystalShop.AntiMonsterElement;
import com.torromex.digga.controller.actors.crystalShop.DividerElement;
import com.torromex.digga.controller.actors.crystalShop.MoneyBoxElement;
import com.torromex.digga.controller.actors.crystalShop.PollfishGiftElement;
import com.torromex.digga.controller.actors.crystalShop.ReferralsShareElement;
import com.torromex.digga.controller.actors.crystalShop.RestoreButtonElement;
import com.torromex.digga.controller.actors.crystalShop.ShopSubscriptionElement;
import com.torromex.digga.controller.actors.crystalShop.shopPackElement.CrystalPackElement;
import com.torromex.digga.controller.actors.crystalShop.shopPackElement.SoftPackElement;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.actors.shop.tabControllers.ShopTabController;
import com.torromex.digga.model.advertisement.AdvertisementPlatform;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.StoreShopSettings;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.ShopManager;
import com.torromex.digga.model.shop.entities.CoinsShopItem;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.model.shop.entities.ShopItemData;
import com.torromex.digga.view.ShopSaleWrap;
import com.torromex.utils.delegates.Action;

import java.util.LinkedList;
import java.util.List;

import rx.Subscription;

public class StoreShopController extends ShopTabController {

    /**
     * Spacing and padding in unscaled units; each value passes through ScaleHelper.scale before it
     * is used.
     */
    private static final float ACTORS_SPACE = 20;
    private static final float SCROLL_TOP_PAD = 32f;
    private static final float SCROLL_BOT_PAD = 12f;
    /**
     * Strip left above the scroll pane for the header and currency badge; the pane height is the
     * controller height minus this scaled value.
     */
    private static final float SCROLL_TOP_OFFSET = 70f;

    private static final Color BACKGROUND_COLOR = new Color(1195391743);

    private AssetManager assetManager;

    private StoreShopSettings settings;

    private Group currencyGroup;

    private ScrollPane scrollPane;
    private VerticalGroup verticalGroup;

    /**
     * Scroll position of the pack area, written by addCoinPacks and read by scrollToPacks.
     */
    private float packsOffsetY;

    /**
     * Called every frame from the scroll pane's act with the vertical scroll percent, 0 at the top
     * and 1 at the bottom; addOffer registers one for each offer card it builds.
     */
    private List<Action<Float>> scrollPercentListeners = new LinkedList<>();

    /**
     * Bus subscriptions made the first time an offer is built and released in dispose.
     */
    private Subscription closeEventSub;
    private Subscription recreateEventSub;

    /**
     * The size is set first because every layout step reads getWidth and getHeight, and the
     * settings are read before createViews because it picks the item order from them.
     */
    public StoreShopController(float width, float height, AssetManager assetManager) {
        setSize(width, height);

        this.assetManager = assetManager;

        settings = GameConfiguration.getInstance().getStoreShopSettings();

        createViews();

        // The rebuild is posted with Gdx.app.postRunnable, so it runs on the render thread
        // whichever thread raises the event; the atlas is fetched from the asset manager when the
        // runnable runs.
        CoreManager.getInstance().getShopManager().getState().getCoinsValueChangedEvent().subscribe(v -> {
            Gdx.app.postRunnable(() -> updateCurrencyGroup(assetManager.get(TextureHelper.getDefaultSpritePackPath())));
        });

        CoreManager.getInstance().getShopManager().getState().getCrystalsValueChangedEvent().subscribe(v -> {
            Gdx.app.postRunnable(() -> updateCurrencyGroup(assetManager.get(TextureHelper.getDefaultSpritePackPath())));
        });
    }


    public void scrollToPacks() {
        // layout runs first so the pane knows its current content height; without it the new
        // scroll value would be clamped against stale sizes.
        scrollPane.layout();
        scrollPane.setScrollY(packsOffsetY);
    }

    public void scrollToTop() {
        scrollPane.layout();
        scrollPane.setScrollY(0);
    }


    /**
     * Starts a real-money purchase with the loader shown. The three callbacks are success, a
     * second outcome that only hides the loader, and failure, which also shows a negative
     * notification; each is posted to the render thread. On success a subscription or money box
     * purchase is reported to analytics and the tab is rebuilt.
     */
    private void shopItemBuyRequest(ShopItem shopItem) {
        if(shopItem == null) return;
        CoreManager coreManager = CoreManager.getInstance();
        Loader loader = Loader.getInstance();

        // The loader request is keyed by this controller, so every callback path removes it again.
        loader.addRequester(this);

        coreManager.getShopManager().buy(
                shopItem,
                () -> Gdx.app.postRunnable(() -> {
                    loader.removeRequester(this);
                    // Without item data there is no type to report, and the rebuild is skipped as
                    // well.
                    if(shopItem.getData() == null) return;

                    ShopItemData.Type type = shopItem.getData().getType();

                    if(type == ShopItemData.Type.SUBSCRIPTION)
                        coreManager.getAnalyticsManager().onSubscribedInShop(shopItem.getData().getSubscriptionKind());
                    else if(type == ShopItemData.Type.MONEYBOX)
                        coreManager.getAnalyticsManager().onMoneyBoxBought(shopItem.getSku(), false);

                    recreateViews();
                }),
                () -> Gdx.app.postRunnable(() -> loader.removeRequester(this)),
                () -> Gdx.app.postRunnable(() -> {
                    loader.removeRequester(this);
                    coreManager.getIngameNotificationManager().addNotification(
                            new GameNotification(
                                    GameNotification.NotificationType.Negative,
                                    LocalizationManager.get("NOTIFICATION_IAP_FAILED")
                            )
                    );
                })
        );
    }

    /**
     * Coin packs are bought without the loader; on success the tab is rebuilt and analytics
     * receives the pack id plus whether getShopItemId is 0.
     */
    private void coinsShopItemBuyRequest(CoinsShopItem coinsShopItem) {
        if(coinsShopItem == null) return;
        CoreManager coreManager = CoreManager.getInstance();
        coreManager.getShopManager().buy(
                coinsShopItem,
                ()-> {
                    recreateViews();
                    coreManager.getAnalyticsManager().onBuyCoinsPackFromShop(
                            coinsShopItem.getId(),
                            coinsShopItem.getShopItemId() == 0
                    );
                },
                () -> {}
        );
    }

    /**
     * clearChildren drops the background, header, badge and scroll pane; createViews then makes
     * new ones, replacing the scrollPane and verticalGroup fields.
     */
    private void recreateViews() {
        clearChildren();
        createViews();
    }

    /**
     * The same runnable is passed for all three restore outcomes, so the loader is hidden
     * whichever way the restore ends.
     */
    private void inappsRestoreRequest() {
        Loader loader = Loader.getInstance();
        loader.addRequester(this);

        Runnable removeLoader = () -> loader.removeRequester(this);

        CoreManager.getInstance().getShopManager().restoreInapps(
                removeLoader,
                removeLoader,
                removeLoader
        );
    }

    private void createViews() {
        // Order matters: the background is added first so it sits behind everything, the scroll
        // pane must exist before addItem fills its vertical group, and the header is added after
        // the pane so it draws on top.
        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        createBackground();
        createScrollPart();
        createHeader(textureAtlas);

        boolean subscribed =
                CoreManager.getInstance().getShopManager().getState().getSubscription().isAnySubscriptionActive();

        // Entries are sorted by key, so each settings key is a display position; keys 2, 0, 1 give
        // the items for 0, 1 and 2 in that order. ofNullable yields nothing for a null order,
        // leaving the tab without items.
        Stream.ofNullable(subscribed ? settings.getSubscriberOrder() : settings.getOrder())
                .sorted((i1, i2) -> Integer.compare(i1.getKey(), i2.getKey()))
                .forEach(item -> addItem(item.getValue()));
    }

    private void createBackground() {
        Image background = new Image(TextureHelper.singleWhiteTexture());

        background.setColor(BACKGROUND_COLOR);
        background.setFillParent(true);

        addActor(background);
    }

    private void createHeader(TextureAtlas atlas) {
        Image sign = new Image(atlas.findRegion("shop_canopy"));
        ScaleHelper.setSize(sign, 420, 165);

        // Anchored by its top edge 50 scaled units above the controller's top, so only the lower
        // part of the 165-unit-high canopy falls inside the bounds.
        sign.setPosition(getWidth() / 2, getHeight() + ScaleHelper.scale(50), Align.top);

        addActor(sign);

        updateCurrencyGroup(atlas);
    }

    /**
     * Rebuilds the badge from scratch on each call; the old group is detached first so repeated
     * currency events never stack copies.
     */
    private void updateCurrencyGroup(TextureAtlas atlas) {
        if(currencyGroup != null) {
            currencyGroup.remove();
            currencyGroup = null;
        }

        Image crystal = new Image(atlas.findRegion("icon_crystal_big"));
        ScaleHelper.setSize(crystal, 25, 25);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        style.fontColor = new Color(933885951);
        
        Label crystalCount = new Label(null, style);
        crystalCount.setFontScale(ScaleHelper.scaleFont(20));
        crystalCount.setText(CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getShopManager().getState().getCrystals()));
        crystalCount.pack();
        crystalCount.setAlignment(Align.right);

        Image coin = new Image(atlas.findRegion("icon_coin_big"));
        ScaleHelper.setSize(coin, 25, 25);

        style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        style.fontColor = new Color(1246119679);

        Label coinCount = new Label(null, style);
        coinCount.setFontScale(ScaleHelper.scaleFont(20));
        coinCount.setText(CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getShopManager().getState().getCoins()));
        coinCount.pack();
        coinCount.setAlignment(Align.right);

        currencyGroup = new Group();
        currencyGroup.setHeight(ScaleHelper.scale(40));
        // Items are chained left to right, each placed just after the right edge of the previous
        // one and aligned to its vertical center: coin count, coin icon, crystal count, crystal
        // icon.
        coinCount.setPosition(ScaleHelper.scale(10), currencyGroup.getHeight() / 2, Align.left);
        coin.setPosition(coinCount.getRight() + ScaleHelper.scale(2), coinCount.getY(Align.center), Align.left);
        crystalCount.setPosition(coin.getRight() + ScaleHelper.scale(8), coin.getY(Align.center), Align.left);
        crystal.setPosition(crystalCount.getRight(), crystalCount.getY(Align.center) - ScaleHelper.scale(1), Align.left);

        // Width runs from the coin count's left edge to the crystal icon's right edge plus 20
        // scaled units; since the count starts 10 units in, 10 units of padding are left on the
        // right.
        currencyGroup.setWidth(crystal.getRight() - coinCount.getX() + ScaleHelper.scale(20));

        // Positioned only after sizing, since the top-right anchor depends on the group's final
        // width and height.
        currencyGroup.setPosition(getWidth() - ScaleHelper.scale(18), getHeight() - ScaleHelper.scale(18), Align.topRight);

        currencyGroup.addActor(coinCount);
        currencyGroup.addActor(coin);
        currencyGroup.addActor(crystalCount);
        currencyGroup.addActor(crystal);

        Image background = new Image(atlas.createPatch("light_blue_bg_r8"));
        background.setFillParent(true);
        currencyGroup.addActor(background);
        // toBack puts the nine-patch background behind the icons and labels that were added before
        // it.
        background.toBack();

        addActor(currencyGroup);
    }

    private void createScrollPart() {
        // act is overridden so that each frame, after the pane updates its scroll, every listener
        // receives the current vertical scroll percent.
        scrollPane = new ScrollPane(null) {
            @Override
            public void act(float delta) {
                super.act(delta);
                for (Action<Float> action : scrollPercentListeners) {
                    action.invoke(getScrollPercentY());
                }
            }
        };

        float height = getHeight() - ScaleHelper.scale(SCROLL_TOP_OFFSET);

        scrollPane.setSize(getWidth(), height);
        scrollPane.setOverscroll(false, false);
        // Only vertical scrolling is allowed, and with cancelTouchFocus off the children keep
        // their touch focus when the pane starts a drag.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setCancelTouchFocus(false);

        addActor(scrollPane);

        verticalGroup = new VerticalGroup();
        // Children stack from the top with a fixed scaled gap between each pair.
        verticalGroup.top();
        verticalGroup.padTop(ScaleHelper.scale(SCROLL_TOP_PAD));
        verticalGroup.padBottom(ScaleHelper.scale(SCROLL_BOT_PAD));
        verticalGroup.space(ScaleHelper.scale(ACTORS_SPACE));

        scrollPane.setActor(verticalGroup);
    }

    /**
     * Maps each configured entry to its builder; GOLDEN_MINE has no case and adds nothing, and
     * builders whose condition fails also add nothing.
     */
    private void addItem(StoreShopItem item) {
        switch (item) {
            case SUBSCRIPTION:
                addSubscription();
                break;
            case ANTIMONSTER:
                addAntiMonster();
                break;
            case ANTIADS:
                addAntiAds();
                break;
            case DAILY_BONUS:
                addDailyBonus();
                break;
            case REFERRALS:
                addReferrals();
                break;
            case CRYSTAL_PACKS:
                addCrystalPacks();
                break;
            case COINS_PACKS:
                addCoinPacks();
                break;
            case RESTORE_BUTTON:
                addRestoreButton();
                break;
            case MONEY_BOX:
                addMoneyBox();
                break;
            case DIVIDER:
                addDivider();
                break;
            case SEASONAL_OFFER:
                addOffer();
                break;
            case POLLFISH_GIFT:
                addPollfish();
                break;
        }
    }

    /**
     * Adds the offer card only when the shop state reports an offer. The card is shifted by one
     * minus the scroll percent each frame, so the shift is 1 at the top of the list and 0 at the
     * bottom.
     */
    private void addOffer() {
        ShopManager manager = CoreManager.getInstance().getShopManager();

        if(!manager.getState().isOfferPresent()) return;

        IAppTimer timer = CoreManager.getInstance().getAntiCheatManager().getAppTimer();
        OfferController offerController = new OfferController(assetManager, timer, getWidth());
        offerController.setOffer(manager.getState().getActualOffer());
        scrollPercentListeners.add(val -> offerController.shift(1 - val));

        // The group height is summed by hand from each element's height; addCoinPacks reads this
        // running sum as the pack scroll offset.
        verticalGroup.setHeight(verticalGroup.getHeight() + offerController.getHeight());

        verticalGroup.addActor(offerController);

        // These subscriptions are added once per controller and removed in dispose, so later
        // rebuilds do not add another pair of handlers.
        if(closeEventSub != null) return;
        // Bus event 600 runs closeRequest and 601 runs recreateViews, both posted to the render
        // thread.
        closeEventSub = GlobalEventBus.subscribeOnEvent(600, () -> Gdx.app.postRunnable(this::closeRequest));
        recreateEventSub = GlobalEventBus.subscribeOnEvent(601, () -> Gdx.app.postRunnable(this::recreateViews));
    }

    private void addRestoreButton() {
        RestoreButtonElement restoreButtonElement = new RestoreButtonElement(getWidth(), this::inappsRestoreRequest);

        verticalGroup.setHeight(verticalGroup.getHeight() + restoreButtonElement.getHeight());
        verticalGroup.addActor(restoreButtonElement);
    }

    private void addCrystalPacks() {
        // The sale banner is shown only while the stored sale end, multiplied by 1000 to match the
        // app timer's time, is still after the current time.
        if(CoreManager.getInstance().getShopManager().getState().getExpensivePackSaleEndDate() * 1000L >
                CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime()
        ) {
            verticalGroup.addActor(createSale());
        }
        // Static flag on CrystalPackElement, reset before the new pack elements are created.
        CrystalPackElement.fullProfitUsed = false;

        // Hidden packs are dropped and the rest are sorted by their data index.
        List<ShopItem> items = Stream.of(CoreManager.getInstance().getShopManager().getState().getShopItemsByType(ShopItemData.Type.CRYSTALS))
                .filter(si -> !si.getData().isHidden())
                .sorted((i1, i2) -> Integer.compare(i1.getData().getIndex(), i2.getData().getIndex()))
                .toList();

        Table packsTable = new Table();

        for(int i = 0; i < items.size(); i++) {
            // Three packs per row: a new row starts at index 3, 6 and so on, so 7 packs give rows
            // of 3, 3 and 1.
            if(i != 0 && i % 3 == 0) packsTable.row();
            CrystalPackElement element = new CrystalPackElement(assetManager, this::shopItemBuyRequest);
            element.setShopItem(items.get(i));
            packsTable.add(element).pad(ScaleHelper.scale(1));
        }

        verticalGroup.setHeight(verticalGroup.getHeight() + packsTable.getHeight());

        verticalGroup.addActor(packsTable);
    }

    private void addCoinPacks() {

        // Coin packs come from the game configuration rather than the shop state, are not
        // filtered, and use the same three-per-row grid.
        List<CoinsShopItem> items = Stream.of(GameConfiguration.getInstance().getCoinsShopItemsDataCollection())
                .sorted((i1, i2) -> Integer.compare(i1.getIndex(), i2.getIndex()))
                .toList();

        Table packsTable = new Table();

        for(int i = 0; i < items.size(); i++) {
            if(i != 0 && i % 3 == 0) packsTable.row();
            SoftPackElement element = new SoftPackElement(assetManager, this::coinsShopItemBuyRequest);
            element.setCoinsShopItem(items.get(i));
            packsTable.add(element).pad(ScaleHelper.scale(1));
        }

        verticalGroup.setHeight(verticalGroup.getHeight() + packsTable.getHeight());

        verticalGroup.addActor(packsTable);

        // The offset equals the summed height of every element added so far, including this table.
        packsOffsetY = verticalGroup.getHeight();
    }

    private void addDivider() {
        DividerElement dividerElement = new DividerElement(assetManager);

        verticalGroup.setHeight(verticalGroup.getHeight() + dividerElement.getHeight());
        verticalGroup.addActor(dividerElement);
    }

    private void addAntiMonster() {
        if(!settings.isAntimonsterActive()) return;
        AntiMonsterElement antiMonsterElement = new AntiMonsterElement(getWidth(), assetManager);

        verticalGroup.setHeight(verticalGroup.getHeight() + antiMonsterElement.getHeight());
        verticalGroup.addActor(antiMonsterElement);
    }

    private void addAntiAds() {
        if(!settings.isAntiadActive()) return;
        AdsDisablingElement adsDisablingElement = new AdsDisablingElement(getWidth(), assetManager);

        verticalGroup.setHeight(verticalGroup.getHeight() + adsDisablingElement.getHeight());
        verticalGroup.addActor(adsDisablingElement);
    }

    private void addMoneyBox() {
        boolean available = GameConfiguration.getInstance().getMoneyBoxData().isEnabled();
        // The element appears only when the money box feature is enabled and the money box is not
        // locked.
        boolean bought = !CoreManager.getInstance().getShopManager().getState().getMoneyBox().isLocked();

        if(!available || !bought) return;

        MoneyBoxElement moneyBoxElement = new MoneyBoxElement(this::shopItemBuyRequest, assetManager);

        verticalGroup.setHeight(verticalGroup.getHeight() + moneyBoxElement.getHeight());
        verticalGroup.addActor(moneyBoxElement);
    }

    private void addSubscription() {
        ShopSubscriptionElement shopSubscriptionElement = new ShopSubscriptionElement(assetManager, this::shopItemBuyRequest);

        verticalGroup.setHeight(verticalGroup.getHeight() + shopSubscriptionElement.getHeight());
        verticalGroup.addActor(shopSubscriptionElement);
    }

    private void addDailyBonus() {
        DailyBonusElement dailyBonusElement = new DailyBonusElement(assetManager);

        verticalGroup.setHeight(verticalGroup.getHeight() + dailyBonusElement.getHeight());
        verticalGroup.addActor(dailyBonusElement);
    }

    private void addReferrals() {
        if(!CoreManager.getInstance().getReferralsManager().isReferralSystemAvailable()) return;

        ReferralsShareElement referralsShareElement = new ReferralsShareElement(assetManager);

        verticalGroup.setHeight(verticalGroup.getHeight() + referralsShareElement.getHeight());
        verticalGroup.addActor(referralsShareElement);
    }

    /**
     * Requires both that the ad platform is available and that the shop's timer check passes; only
     * then is bus event 1101 sent, once for each build that adds the gift element.
     */
    private void addPollfish() {
        CoreManager coreManager = CoreManager.getInstance();
        if(!coreManager.getAdvertisementManager().isPlatformAvailable(AdvertisementPlatform.POLLFISH)) return;

        if(!coreManager.getShopManager().isPollfishAvailableByTimer()) return;

        GlobalEventBus.sendEvent(1101);

        PollfishGiftElement pollfishGiftElement = new PollfishGiftElement(assetManager);

        verticalGroup.setHeight(verticalGroup.getHeight() + pollfishGiftElement.getHeight());
        verticalGroup.addActor(pollfishGiftElement);
    }

    /**
     * Builds the sale banner: a clipping group 90% of the controller's width, with a divider on
     * each side and a countdown centered between them.
     */
    private Actor createSale() {
        ScissorGroup group = new ScissorGroup();
        ShopSaleWrap actor = new ShopSaleWrap(assetManager) {
            @Override
            public void act(float delta) {
                super.act(delta);
                // The remaining time is recomputed every frame; once the end time has passed the
                // countdown shows zeros.
                long endTime = CoreManager.getInstance().getShopManager().getState().getExpensivePackSaleEndDate() * 1000L;
                long actualTime = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();

                if(endTime< actualTime) {
                    setDate("00:00:00");
                    return;
                }

                DateUtils.DateDiff diff = DateUtils.diffFromTo(actualTime, endTime);

                // With at least one whole day left, the text is the day count, the first character
                // of the localized day word, a dot, a space and the hours-minutes-seconds string;
                // for 2 days it starts with 2 followed by that character.
                if(diff.totalDays > 0) {
                    setDate(String.format(
                            "%s%s. %s",
                            diff.totalDays,
                            LocalizationManager.format("COUNTED_DAYS", 1).charAt(0),
                            diff.toHMSString()
                    ));
                } else setDate(diff.toHMSString());

                // Re-centered every frame after setDate so the countdown stays in the middle of
                // the group.
                setPosition(group.getWidth() / 2F, group.getHeight() / 2F, Align.center);
            }
        };

        DividerElement leftDivider = new DividerElement(assetManager);
        DividerElement rightDivider = new DividerElement(assetManager);

        group.setSize(getWidth() * 0.9f, actor.getHeight());
        // Each divider sits 55 scaled units in from its edge, the left one anchored by its right
        // side and the right one by its left side, leaving the middle for the countdown.
        leftDivider.setPosition(ScaleHelper.scale(55), group.getHeight() / 2, Align.right);
        rightDivider.setPosition(group.getWidth() - ScaleHelper.scale(55), group.getHeight() / 2, Align.left);

        actor.setPosition(group.getWidth() / 2F, group.getHeight() / 2F, Align.center);

        group.addActor(leftDivider);
        group.addActor(rightDivider);
        group.addActor(actor);

        return group;
    }

    @Override
    public void dispose() {
        // Both subscriptions are set together in addOffer, so checking one of them covers the
        // other.
        if (closeEventSub != null) {
            closeEventSub.unsubscribe();
            recreateEventSub.unsubscribe();
        }
    }
    
}
