package com.torromex.digga.model.shop;

import com.badlogic.gdx.Gdx;
import com.torromex.common.IShopItem;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.MoneyBoxData;
import com.torromex.digga.model.seasonalOffer.Offer;
import com.torromex.digga.model.seasonalOffer.OffersData;
import com.torromex.digga.model.shop.entities.CoinsShopItem;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.model.shop.entities.ShopItemData;
import com.torromex.digga.model.shop.entities.ShopSaleData;
import com.torromex.digga.model.shop.entities.SubscriberFeature;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonus;
import com.torromex.digga.model.shop.purchase.IPlatformObserver;
import com.torromex.digga.model.shop.purchase.IPurchaseResolverDataSupplier;
import com.torromex.digga.model.shop.purchase.PurchasePlatformResolver;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Owns the shop state: coins and crystals, store purchases through the platform's purchase
 * resolver, the daily bonus, the money box, offers and sales. A store purchase pays out only when
 * the platform reports it complete; an error or cancel from the store ends it unpaid.
 */
public class ShopManager implements OfflineTickable, PostInitiable, IPurchaseResolverDataSupplier, IPlatformObserver {
    private static final String LOG_TAG = ShopManager.class.getSimpleName();

    private static final float OFFER_CHECK_PERIOD = 1f;

    private final ShopState state;
    private PurchasePlatformResolver purchaseResolver;
    private final Map<String, PurchaseCallback> pendingPurchases = new HashMap<>();
    private final PublishSubject<Void> onDailyBonusTaken = PublishSubject.create();
    private float offerCheckTimer;

    /**
     * A null state (nothing saved yet) is replaced by a ShopState holding the configured initial
     * coins and crystals; the first daily bonus waits the configured first time.
     */
    public ShopManager(ShopState state) {
        this.state = state != null ? state : new ShopState();
        GameConfiguration configuration = GameConfiguration.getInstance();
        this.state.init(configuration.getShopItemsDataCollection());
        if (state == null) {
            this.state.changeCoins(NumberFactory.fromDouble(configuration.getInitialGold()));
            this.state.changeCrystals(NumberFactory.fromDouble(configuration.getInitialCrystals()));
        }
        if (!this.state.dailyBonusScheduled) {
            DailyBonusData data = configuration.getDailyBonusData();
            this.state.timeToDailyBonus = data == null ? 0 : data.firstTime();
            this.state.dailyBonusScheduled = true;
        }
    }

    public IShopState getState() {
        return state;
    }

    @Override
    public void postInitialize() {
        CoreManager core = CoreManager.getInstance();
        purchaseResolver = core.getPlatformConnector().generatePurchaseResolver(this, this);
        // The subscription is off until the store confirms one for the saved token; without a token
        // there is nothing to check.
        if (state.subscriptionToken != null) {
            purchaseResolver.checkForSubscription(state.subscriptionToken);
        }
    }

    @Override
    public void tick(float deltaTime) {
        if (state.timeToDailyBonus > 0) {
            state.timeToDailyBonus -= deltaTime;
            if (state.timeToDailyBonus <= 0) {
                nextDailyBonusDay();
            }
        }
        state.moneyBox.tick(deltaTime);
        checkMoneyBoxUnlock();

        offerCheckTimer -= deltaTime;
        if (offerCheckTimer <= 0) {
            offerCheckTimer = OFFER_CHECK_PERIOD;
            updateActualOffer();
        }
    }

    // Currencies

    public void addCoins(BBNumber amount) {
        state.changeCoins(amount);
    }

    public void addCoins(BigInteger amount) {
        addCoins(NumberFactory.fromString(amount.toString()));
    }

    public void addCrystals(BBNumber amount) {
        state.changeCrystals(amount);
    }

    public void addCrystals(BigInteger amount) {
        addCrystals(NumberFactory.fromString(amount.toString()));
    }

    public boolean canSpendCoins(BBNumber amount) {
        return state.getCoins().compareTo(amount) >= 0;
    }

    /**
     * With too few coins nothing is spent and onError gets the reason.
     */
    public void spendCoins(BBNumber amount, Runnable onSuccess, Action<String> onError) {
        if (!canSpendCoins(amount)) {
            DelegateHelper.invoke(onError, "Not enough coins");
            return;
        }
        state.changeCoins(amount.negate());
        state.onCoinsSpent(amount);
        DelegateHelper.run(onSuccess);
    }

    /**
     * With too few crystals nothing is spent: onFail runs and the crystal shop opens for the
     * missing crystals, retrying the spend once some are bought.
     */
    public void spendCrystals(BBNumber amount, Runnable onSuccess, Runnable onFail) {
        BBNumber crystals = state.getCrystals();
        if (crystals.compareTo(amount) < 0) {
            DelegateHelper.run(onFail);
            CoreManager core = CoreManager.getInstance();
            if (core != null && core.getAlertManager() != null) {
                core.getAlertManager().showCrystalShop(amount.subtract(crystals),
                        () -> spendCrystals(amount, onSuccess, onFail));
            }
            return;
        }
        state.changeCrystals(amount.negate());
        state.onCrystalsSpent(amount, System.currentTimeMillis());
        DelegateHelper.run(onSuccess);
    }

    /**
     * A pack's crystals with the bonus of every sale running on it: 100 crystals under a 0.5 sale
     * give 150.
     */
    public BBNumber calculateCrystalCountForShopItem(ShopItem item) {
        BBNumber crystals = item.getData().getCrystals();
        int id = item.getData().getIdentifier();
        BBNumber result = crystals;
        Iterable<ShopSaleData> sales = GameConfiguration.getInstance().getShopSaleDataCollection();
        if (sales != null) {
            long now = System.currentTimeMillis();
            for (ShopSaleData sale : sales) {
                if (sale.getShopItemId() == id && ShopState.isSaleRunning(sale, now)) {
                    result = result.add(crystals.multiply(sale.getPower()));
                }
            }
        }
        return result.truncate(0);
    }

    // Store purchases

    /**
     * Asks the store for the item. The item is paid out and onSuccess runs only when the store
     * reports the purchase complete; onCancel or onError run when it reports otherwise.
     */
    public void buy(ShopItem item, Runnable onSuccess, Runnable onCancel, Runnable onError) {
        if (item == null || purchaseResolver == null) {
            DelegateHelper.run(onError);
            return;
        }
        synchronized (pendingPurchases) {
            pendingPurchases.put(item.getSku(), new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    DelegateHelper.run(onSuccess);
                }

                @Override
                public void onCancel() {
                    DelegateHelper.run(onCancel);
                }

                @Override
                public void onError() {
                    DelegateHelper.run(onError);
                }
            });
        }
        purchaseResolver.requestPurchase(item);
    }

    /**
     * A coin pack costs crystals when it names no store item, otherwise it is bought from the
     * store; the coins come only after the payment.
     */
    public void buy(CoinsShopItem item, Runnable onSuccess, Runnable onFail) {
        Runnable grant = () -> {
            addCoins(item.getCoins());
            state.unusedCoinsPack = String.valueOf(item.getId());
            state.unusedPackCoins = item.getCoins();
            DelegateHelper.run(onSuccess);
        };
        if (item.getShopItemId() == 0) {
            spendCrystals(item.getPrice(), grant, onFail);
        } else {
            buy(state.getShopItemById(item.getShopItemId()), grant, onFail, onFail);
        }
    }

    public void restoreInapps() {
        restoreInapps(null, null, null);
    }

    public void restoreInapps(Runnable onSuccess, Runnable onError, Runnable onCancel) {
        if (purchaseResolver == null) {
            DelegateHelper.run(onError);
            return;
        }
        purchaseResolver.restoreIAP(onSuccess, onError, onCancel);
    }

    // IPlatformObserver: the first argument of a completion is the purchased item's sku.

    @Override
    public void inAppComplete(String sku, String receipt, String signature, Action<ShopItem> callback) {
        ShopItem item = getShopItemBySku(sku);
        if (item == null) {
            Gdx.app.error(LOG_TAG, "Completed purchase of an unknown item " + sku);
            return;
        }
        applyPurchase(item);
        state.purchaserInfo.addPurchase(item.getEquivalent(), System.currentTimeMillis());
        DelegateHelper.invoke(callback, item);
        PurchaseCallback pending = takePending(sku);
        if (pending != null) {
            pending.onSuccess();
        }
        CoreManager.getInstance().tryToSave();
    }

    /**
     * A purchase made earlier and reported again (restore): paid out without waiting callbacks.
     */
    @Override
    public void oldInAppComplete(String sku, String receipt, String signature, Action<ShopItem> callback) {
        ShopItem item = getShopItemBySku(sku);
        if (item == null) {
            return;
        }
        applyPurchase(item);
        DelegateHelper.invoke(callback, item);
        CoreManager.getInstance().tryToSave();
    }

    @Override
    public void inAppError(String sku, Throwable error) {
        Gdx.app.error(LOG_TAG, "Purchase failed: " + sku, error);
        for (PurchaseCallback pending : takePendingOrAll(sku)) {
            pending.onError();
        }
    }

    @Override
    public void inAppCanceled(String sku) {
        for (PurchaseCallback pending : takePendingOrAll(sku)) {
            pending.onCancel();
        }
    }

    @Override
    public void onSubscriptionFound(ProSubscription.Kind proKind) {
        state.subscription.setKind(proKind);
    }

    @Override
    public void setSubscriptionToken(String token) {
        state.subscriptionToken = token;
    }

    // IPurchaseResolverDataSupplier

    @Override
    public String getSubscriptionToken() {
        return state.subscriptionToken;
    }

    @Override
    public IShopItem getExistingSubscription() {
        ProSubscription.Kind kind = state.subscription.getKind();
        return kind == ProSubscription.Kind.NONE ? null : state.getShopItemById(kind.shopItemId);
    }

    /**
     * Kinds are ordered NONE, PRO, MAGIC, MAGIC_PLUS; moving to a later kind is an upgrade.
     */
    @Override
    public boolean isSubscriptionUpgrade(IShopItem from, IShopItem to) {
        return subscriptionKindOf(to).ordinal() > subscriptionKindOf(from).ordinal();
    }

    @Override
    public Iterable<ShopItem> getShopItems() {
        return state.getShopItems();
    }

    @Override
    public ShopItem getShopItemBySku(String sku) {
        return state.getShopItemByInAppId(sku);
    }

    // Daily bonus

    public Observable<Void> getDailyBonusTakenEvent() {
        return onDailyBonusTaken;
    }

    /**
     * Grants a bonus of today once. When every bonus of today the player can take is collected,
     * the next day's bonuses wait the configured reset time; while they wait, the index stays at
     * the day taken, as the store's daily card and the bonus table read it, and after the last day
     * it is 0: the days start over.
     */
    public void takeDailyBonus(DailyBonus bonus) {
        if (bonus == null || !state.isDailyBonusAvailable() || bonus.getIndex() != state.dailyBonusIndex
                || state.isDailyBonusCollected(bonus.getId())) {
            return;
        }
        if (bonus.isNeedSub() && !state.subscription.isAvailable(SubscriberFeature.DAILY_BONUS)) {
            return;
        }
        if (bonus.getContent() != null) {
            bonus.getContent().apply();
        }
        if (bonus.getCrystals() != null && bonus.getCrystals().compareTo(NumberFactory.ZERO) > 0) {
            addCrystals(bonus.getCrystals());
        }
        state.collectedDailyBonuses.add(bonus.getId());
        state.dailyBonusesTakenCount++;

        if (state.getAvailableBonuses().isEmpty()) {
            int lastIndex = 0;
            List<DailyBonus> bonuses = GameConfiguration.getInstance().getDailyBonuses();
            for (DailyBonus b : bonuses) {
                lastIndex = Math.max(lastIndex, b.getIndex());
            }
            if (state.dailyBonusIndex >= lastIndex) {
                state.dailyBonusIndex = 0;
            }
            state.timeToDailyBonus = GameConfiguration.getInstance().getDailyBonusData().resetTime();
        }
        onDailyBonusTaken.onNext(null);
    }

    /**
     * The wait is over: the day after the one taken comes due.
     */
    private void nextDailyBonusDay() {
        state.dailyBonusIndex++;
        state.collectedDailyBonuses.clear();
    }

    // Money box and mine currency

    /**
     * A crystal picked up in the mine goes to the unlocked money box: a random amount between the
     * configured minimum and maximum, handed to onCollected. With the box locked or full, onFail
     * runs.
     */
    public void collectMineCurrency(Action<BBNumber> onCollected, Runnable onFail) {
        MoneyBox moneyBox = state.moneyBox;
        MoneyBoxData data = GameConfiguration.getInstance().getMoneyBoxData();
        if (data == null || moneyBox.isLocked() || moneyBox.isFull()) {
            DelegateHelper.run(onFail);
            return;
        }
        long amount = data.getMinReward() + (long) (Math.random() * (data.getMaxReward() - data.getMinReward() + 1));
        BBNumber crystals = NumberFactory.fromDouble(amount);
        moneyBox.collectCrystals(crystals);
        DelegateHelper.invoke(onCollected, crystals);
    }

    /**
     * A locked money box opens at the first configured kilometer, and again once the wait after
     * its last closing (longer or shorter as it was bought or lost) has passed.
     */
    private void checkMoneyBoxUnlock() {
        MoneyBoxData data = GameConfiguration.getInstance().getMoneyBoxData();
        MoneyBox moneyBox = state.moneyBox;
        if (data == null || !data.isEnabled() || !moneyBox.isLocked()) {
            return;
        }
        long closedTime = (long) moneyBox.getClosedTimer();
        if (closedTime == 0) {
            List<Long> appearanceKm = data.getAppearanceKm();
            long km = appearanceKm == null || appearanceKm.isEmpty() ? 0 : appearanceKm.get(0);
            if (CoreManager.getInstance().getGameManager().getCurrentKilometer() >= km) {
                moneyBox.unlock();
            }
            return;
        }
        long wait = moneyBox.wasBought() ? data.getUnlockTimeAfterPurchase() : (long) data.getUnlockTimeWithoutPurchase();
        long now = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();
        if (now - closedTime >= wait * 1000L) {
            moneyBox.unlock();
        }
    }

    // Pollfish

    public boolean isPollfishAvailableByTimer() {
        long now = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();
        return now - state.lastPollfish >= GameConfiguration.getInstance().getPollfishLimitationTime() * 1000L;
    }

    public void setLastPollfish(long time) {
        state.lastPollfish = time;
    }

    // Offers

    /**
     * The offer shown is the best (by Offer's order) active, available offer not bought within its
     * repeat interval. Deficit offers turn on while the crystals are below their remaining amount;
     * target offers need their crystals spent within the wasting period.
     */
    private void updateActualOffer() {
        OffersData offersData = GameConfiguration.getInstance().getOffersData();
        Offer found = null;
        if (offersData != null && offersData.getOffers() != null) {
            long now = System.currentTimeMillis();
            for (Offer offer : offersData.getOffers()) {
                if (offer.isDeficit() && offer.getNeedToRemainCrystals() != null) {
                    offer.setForcedActive(state.getCrystals().compareTo(offer.getNeedToRemainCrystals()) < 0);
                }
                Long bought = state.boughtOffers.get(offer.getId());
                if (bought != null && now - bought < offer.getIntervalBetweenOffers()) {
                    continue;
                }
                if (offer.isTarget() && !isTargetReached(offer, now)) {
                    continue;
                }
                if (!offer.isActive() || !offer.isAvailable() || offer.getShopItem() == null) {
                    continue;
                }
                if (found == null || offer.compareTo(found) > 0) {
                    found = offer;
                }
            }
            if (found != null && found.getId() != state.lastTickOffer) {
                state.lastTickOffer = found.getId();
                state.offerShowDate = now;
            }
        }
        state.actualOffer = found;
    }

    private boolean isTargetReached(Offer offer, long now) {
        if (offer.getNeedToWasteCrystals() == null) {
            return true;
        }
        BBNumber wasted = NumberFactory.ZERO;
        for (Map.Entry<Long, BBNumber> spending : state.crystalSpendings.entrySet()) {
            if (now - spending.getKey() <= offer.getintervalBetweenPurchase()) {
                wasted = wasted.add(spending.getValue());
            }
        }
        return wasted.compareTo(offer.getNeedToWasteCrystals()) >= 0;
    }

    // Helpers

    /**
     * What a completed purchase gives, by the item's type. Chest, lucky bonus and coin items give
     * what their buyer grants in its success callback.
     */
    private void applyPurchase(ShopItem item) {
        ShopItemData data = item.getData();
        switch (data.getType()) {
            case CRYSTALS:
                BBNumber crystals = calculateCrystalCountForShopItem(item);
                addCrystals(crystals);
                state.unusedInAppCaption = data.getCaption();
                state.unusedInAppCrystals = crystals;
                break;
            case QUEST_ITEM:
                addCrystals(data.getSaleCrystals());
                break;
            case OFFER_ITEM:
                Offer offer = state.actualOffer;
                if (offer != null && offer.getShopItem() == item) {
                    addCrystals(offer.getCrystals());
                    state.boughtOffers.put(offer.getId(), System.currentTimeMillis());
                    offer.setFinishTime(System.currentTimeMillis());
                } else {
                    addCrystals(data.getCrystals());
                }
                break;
            case ADS_DISABLER:
                CoreManager.getInstance().getAdvertisementManager().activateNoAds();
                break;
            case SUBSCRIPTION:
                state.subscription.setKind(ProSubscription.Kind.valueOf(data.getSubscriptionKind()));
                break;
            case MONEYBOX:
                state.moneyBox.grabCollectedCrystals();
                break;
            default:
                break;
        }
    }

    private ProSubscription.Kind subscriptionKindOf(IShopItem item) {
        if (item != null) {
            for (ProSubscription.Kind kind : ProSubscription.Kind.values()) {
                ShopItem shopItem = state.getShopItemById(kind.shopItemId);
                if (kind != ProSubscription.Kind.NONE && shopItem != null && shopItem.getSku() != null
                        && shopItem.getSku().equals(item.getSku())) {
                    return kind;
                }
            }
        }
        return ProSubscription.Kind.NONE;
    }

    private PurchaseCallback takePending(String sku) {
        synchronized (pendingPurchases) {
            return pendingPurchases.remove(sku);
        }
    }

    /**
     * The store may fail without naming the item (a connection error); then every waiting purchase
     * ends.
     */
    private Iterable<PurchaseCallback> takePendingOrAll(String sku) {
        synchronized (pendingPurchases) {
            List<PurchaseCallback> result = new ArrayList<>();
            PurchaseCallback pending = pendingPurchases.remove(sku);
            if (pending != null) {
                result.add(pending);
            } else {
                result.addAll(pendingPurchases.values());
                pendingPurchases.clear();
            }
            return result;
        }
    }
}
