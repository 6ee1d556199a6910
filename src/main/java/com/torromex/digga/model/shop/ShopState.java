/*
 * Holds the player's saved shop data and the events that fire when coins or crystals change. The
 * shop manager changes it through package-private fields and methods, and readers see it through
 * IShopState. Jackson sees only the JsonProperty fields, because auto-detection of getters,
 * setters and fields is turned off. After construction or deserialization, init must run before
 * use: it rebuilds the shop items from configuration and replaces the money box. Crystals live in
 * a ProtectedBigInteger, and every read goes through its string form into a new BBNumber.
 */
package com.torromex.digga.model.shop;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.ProtectedBigInteger;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.seasonalOffer.Offer;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.PurchaserInfo;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.model.shop.entities.ShopItemData;
import com.torromex.digga.model.shop.entities.ShopSaleData;
import com.torromex.digga.model.shop.entities.SubscriberFeature;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Saved shop data: currencies, daily bonus progress, money box, spending history, purchases and
 * offer timing. Only the fields marked JsonProperty are saved; shop items, the subscription and
 * the actual offer are rebuilt on every launch.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE, fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class ShopState implements IShopState {
    /**
     * Recent crystal spendings are kept for this long (ms) for the target offers.
     */
    private static final long SPENDINGS_KEEP_TIME = 7L * 24 * 60 * 60 * 1000;

    /**
     * init resets this to zero if a save left it null.
     */
    @JsonProperty
    private BBNumber coins = NumberFactory.ZERO;
    /**
     * Read only through getCrystals, which converts its string form, so each read yields a fresh
     * BBNumber.
     */
    @JsonProperty
    private ProtectedBigInteger crystals = new ProtectedBigInteger(0L);

    /**
     * The day of the daily bonus cycle, from 1, that can be taken; while the bonus waits, the day
     * last taken (0 before the first and after the last day).
     */
    @JsonProperty
    int dailyBonusIndex;
    /**
     * Counts bonuses taken over all days; this class never resets it.
     */
    @JsonProperty
    int dailyBonusesTakenCount;
    /**
     * Ids of the bonuses collected on the current day; both isDailyBonusCollected and
     * getAvailableBonuses read it.
     */
    @JsonProperty
    Set<Integer> collectedDailyBonuses = new HashSet<>();
    /**
     * Seconds left until the daily bonus can be taken; counted down by the shop manager's tick.
     */
    @JsonProperty
    float timeToDailyBonus;
    /**
     * While this is false, isDailyBonusAvailable stays false even when timeToDailyBonus is already
     * zero or below.
     */
    @JsonProperty
    boolean dailyBonusScheduled;

    /**
     * Null in a fresh state; init always swaps it for a new box or a copy of the saved one.
     */
    @JsonProperty
    MoneyBox moneyBox;

    @JsonProperty
    BBNumber lastSpentCrystals;
    @JsonProperty
    BBNumber totalSpentCrystals = NumberFactory.ZERO;
    /**
     * Spend time in milliseconds mapped to the amount, in insertion order; onCrystalsSpent prunes
     * old entries on each new spend.
     */
    @JsonProperty
    Map<Long, BBNumber> crystalSpendings = new LinkedHashMap<>();

    @JsonProperty
    long subscriptionAlertShownAtKm;
    @JsonProperty
    String subscriptionToken;

    /**
     * Millisecond time at which the current offer was first picked.
     */
    @JsonProperty
    long offerShowDate;
    @JsonProperty
    int lastTickOffer;
    /**
     * Offer id mapped to the millisecond time of its last purchase.
     */
    @JsonProperty
    Map<Integer, Long> boughtOffers = new HashMap<>();

    @JsonProperty
    PurchaserInfo purchaserInfo = new PurchaserInfo();

    /**
     * Caption of the last in-app crystal pack and the crystals of it not yet spent.
     */
    @JsonProperty
    String unusedInAppCaption;
    @JsonProperty
    BBNumber unusedInAppCrystals = NumberFactory.ZERO;
    /**
     * Id of the last coin pack bought and the coins of it not yet spent.
     */
    @JsonProperty
    String unusedCoinsPack;
    @JsonProperty
    BBNumber unusedPackCoins = NumberFactory.ZERO;

    @JsonProperty
    long lastPollfish;

    /**
     * Not saved; init refills it from configuration on every launch.
     */
    private final List<ShopItem> shopItems = new ArrayList<>();
    final ProSubscription subscription = new ProSubscription();
    Offer actualOffer;

    /**
     * The changed subjects carry the new total, while the decreased and increased ones carry the
     * signed delta; as PublishSubjects, they reach only observers subscribed at emit time.
     */
    private final PublishSubject<BBNumber> onCoinsChanged = PublishSubject.create();
    private final PublishSubject<BBNumber> onCoinsDecreased = PublishSubject.create();
    private final PublishSubject<BBNumber> onCoinsIncreased = PublishSubject.create();
    private final PublishSubject<BBNumber> onCrystalsChanged = PublishSubject.create();
    private final PublishSubject<BBNumber> onCrystalsDecreased = PublishSubject.create();
    private final PublishSubject<BBNumber> onCrystalsIncreased = PublishSubject.create();
    final PublishSubject<Void> onShopItemsUpdated = PublishSubject.create();
    final PublishSubject<Void> onSubscriptionChanged = PublishSubject.create();

    public ShopState() {
        // Turns each change of the subscription into a subscription-changed event; the
        // subscription field is final, so this one subscription lasts as long as the state does.
        subscription.getChangeEvent().subscribe(v -> onSubscriptionChanged.onNext(null));
    }

    /**
     * Builds the shop items from configuration and the money box from its saved part.
     */
    void init(Iterable<ShopItemData> itemsData) {
        // Clearing first lets init run more than once without duplicating items.
        shopItems.clear();
        if (itemsData != null) {
            for (ShopItemData data : itemsData) {
                shopItems.add(new ShopItem(data));
            }
        }
        // A saved box is copied through MoneyBox's copy constructor; when there is none, a new box
        // is made.
        moneyBox = moneyBox == null ? new MoneyBox() : new MoneyBox(moneyBox);
        if (coins == null) {
            coins = NumberFactory.ZERO;
        }
    }

    // Currencies

    void changeCoins(BBNumber delta) {
        // This method does not floor the total at zero; a negative delta larger than the balance
        // takes it below zero.
        coins = coins.add(delta);
        // The new total is emitted before the delta goes to the decreased or increased event; a
        // zero delta counts as an increase.
        onCoinsChanged.onNext(coins);
        (delta.compareTo(NumberFactory.ZERO) < 0 ? onCoinsDecreased : onCoinsIncreased).onNext(delta);
    }

    void changeCrystals(BBNumber delta) {
        // Starts from the converted current value, so the sum is a BBNumber that is written back
        // into the protected store.
        BBNumber value = getCrystals().add(delta);
        crystals.setValue(value);
        // Same order as for coins: total first, then the signed delta, with zero treated as an
        // increase.
        onCrystalsChanged.onNext(value);
        (delta.compareTo(NumberFactory.ZERO) < 0 ? onCrystalsDecreased : onCrystalsIncreased).onNext(delta);
    }

    void onCrystalsSpent(BBNumber amount, long time) {
        lastSpentCrystals = amount;
        totalSpentCrystals = totalSpentCrystals.add(amount);
        // Spendings recorded in the same millisecond share one key, and the later amount replaces
        // the earlier one.
        crystalSpendings.put(time, amount);
        // Drops spendings more than seven days before this one: with a spend at time T, an entry
        // from T minus eight days goes and one from T minus six days stays.
        crystalSpendings.keySet().removeIf(t -> t < time - SPENDINGS_KEEP_TIME);
        // The pack counter runs only while a caption is set; with 100 pack crystals left and 120
        // spent, it falls to -20 and the caption clears.
        if (unusedInAppCaption != null) {
            unusedInAppCrystals = unusedInAppCrystals.subtract(amount);
            if (unusedInAppCrystals.compareTo(NumberFactory.ZERO) <= 0) {
                unusedInAppCaption = null;
            }
        }
    }

    void onCoinsSpent(BBNumber amount) {
        // Same bookkeeping for the last coin pack: once the coins spent reach the pack's coins,
        // the pack id clears.
        if (unusedCoinsPack != null) {
            unusedPackCoins = unusedPackCoins.subtract(amount);
            if (unusedPackCoins.compareTo(NumberFactory.ZERO) <= 0) {
                unusedCoinsPack = null;
            }
        }
    }

    @Override
    public Observable<BBNumber> getCoinsValueChangedEvent() {
        return onCoinsChanged;
    }

    @Override
    public Observable<BBNumber> getCoinsValueDecreasedEvent() {
        return onCoinsDecreased;
    }

    @Override
    public Observable<BBNumber> getCoinsValueIncreasedEvent() {
        return onCoinsIncreased;
    }

    @Override
    public Observable<Void> getShopItemsUpdatedEvent() {
        return onShopItemsUpdated;
    }

    @Override
    public BBNumber getCoins() {
        return coins;
    }

    @Override
    public Observable<BBNumber> getCrystalsValueChangedEvent() {
        return onCrystalsChanged;
    }

    @Override
    public Observable<BBNumber> getCrystalsValueDecreasedEvent() {
        return onCrystalsDecreased;
    }

    @Override
    public Observable<BBNumber> getCrystalsValueIncreasedEvent() {
        return onCrystalsIncreased;
    }

    @Override
    public BBNumber getCrystals() {
        // Converts through the string form, so callers can change the result without touching the
        // stored value.
        return NumberFactory.fromString(crystals.toString());
    }

    // Daily bonus

    @Override
    public int getDailyBonusIndex() {
        return dailyBonusIndex;
    }

    @Override
    public int getDailyBonusesTakenCount() {
        return dailyBonusesTakenCount;
    }

    /**
     * The configured crystal reward of the current day; zero when none is configured.
     */
    @Override
    public BBNumber getDailyBonusCrystalsAward() {
        List<ProtectedBigInteger> rewards = GameConfiguration.getInstance().getDailyBonusCrystalRewards();
        if (rewards == null || rewards.isEmpty()) {
            return NumberFactory.ZERO;
        }
        // Days count from 1 and the list from 0, clamped to its bounds: with 7 rewards, index 0
        // and index 1 both read reward 0, index 3 reads reward 2, and index 10 reads reward 6.
        return NumberFactory.fromString(rewards.get(Math.max(0, Math.min(dailyBonusIndex - 1, rewards.size() - 1))).toString());
    }

    @Override
    public boolean isDailyBonusAvailable() {
        // The countdown is in seconds and the bonus opens once it reaches zero or below.
        return dailyBonusScheduled && timeToDailyBonus <= 0;
    }

    @Override
    public boolean isDailyBonusCollected(int bonusId) {
        return collectedDailyBonuses.contains(bonusId);
    }

    /**
     * Milliseconds until the daily bonus can be taken, zero once it can.
     */
    @Override
    public long getTimeToDailyBonusCheck() {
        // Seconds become truncated milliseconds: 1.5 s gives 1500 and 0.0004 s gives 0.
        return timeToDailyBonus > 0 ? (long) (timeToDailyBonus * 1000) : 0L;
    }

    /**
     * Today's bonuses not yet collected; subscriber bonuses only while the subscription gives the
     * daily bonus feature.
     */
    @Override
    public List<DailyBonus> getAvailableBonuses() {
        List<DailyBonus> result = new ArrayList<>();
        List<DailyBonus> bonuses = GameConfiguration.getInstance().getDailyBonuses();
        if (bonuses == null) {
            return result;
        }
        boolean subscribed = subscription.isAvailable(SubscriberFeature.DAILY_BONUS);
        for (DailyBonus bonus : bonuses) {
            // A bonus counts only for the current day index, when it is not yet collected, and
            // when it needs no subscription or the subscription grants daily bonuses.
            if (bonus.getIndex() == dailyBonusIndex && !isDailyBonusCollected(bonus.getId())
                    && (!bonus.isNeedSub() || subscribed)) {
                result.add(bonus);
            }
        }
        return result;
    }

    // Shop items

    @Override
    public ShopItem getLuckyBonusShopItem() {
        List<ShopItem> items = getShopItemsByType(ShopItemData.Type.LUCKY_BONUS);
        // The first LUCKY_BONUS item in configuration order; null when there is none.
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public ShopItem getShopItemByInAppId(String inAppId) {
        if (inAppId == null) {
            return null;
        }
        for (ShopItem item : shopItems) {
            // A linear search in configuration order that returns the first match; a null id
            // returns null before the scan.
            if (inAppId.equals(item.getData().getInAppId())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public ShopItem getShopItemById(int id) {
        for (ShopItem item : shopItems) {
            // If two items share an identifier, the earlier one in configuration order wins.
            if (item.getData().getIdentifier() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public Iterable<ShopItem> getShopItems() {
        // Returns the live list, which the next init clears and refills.
        return shopItems;
    }

    @Override
    public List<ShopItem> getShopItemsByType(ShopItemData.Type type) {
        List<ShopItem> result = new ArrayList<>();
        for (ShopItem item : shopItems) {
            if (item.getData().getType() == type) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public MoneyBox getMoneyBox() {
        return moneyBox;
    }

    // Spending

    @Override
    public BBNumber getLastSpentCrystals() {
        return lastSpentCrystals;
    }

    @Override
    public BBNumber getTotalSpentCrystals() {
        return totalSpentCrystals;
    }

    @Override
    public Long getLastCrystalSpending() {
        Long last = null;
        // Scans every key for the largest time instead of relying on insertion order; the result
        // is null when no spendings are kept.
        for (Long time : crystalSpendings.keySet()) {
            if (last == null || time > last) {
                last = time;
            }
        }
        return last;
    }

    @Override
    public Map<Long, BBNumber> getRecentCrystalSpendings() {
        // Returns the live map, so entries pruned by later spends disappear from it too.
        return crystalSpendings;
    }

    // Subscription

    @Override
    public long getSubscriptionAlertShownAtKm() {
        return subscriptionAlertShownAtKm;
    }

    @Override
    public void setSubscriptionAlertShownAtKm(long alertShownAtKm) {
        subscriptionAlertShownAtKm = alertShownAtKm;
    }

    @Override
    public Observable<Void> getSubscriptionChangedEvent() {
        return onSubscriptionChanged;
    }

    @Override
    public ProSubscription getSubscription() {
        return subscription;
    }

    @Override
    public boolean isSubscriptionActive() {
        return subscription.isAnySubscriptionActive();
    }

    // Offers

    @Override
    public Offer getActualOffer() {
        return actualOffer;
    }

    @Override
    public int getLastTickOffer() {
        return lastTickOffer;
    }

    @Override
    public boolean isOfferPresent() {
        return actualOffer != null && actualOffer.getDateEnd() > System.currentTimeMillis();
    }

    @Override
    public long getOfferShowDate() {
        return offerShowDate;
    }

    // Purchases

    @Override
    public PurchaserInfo getPurchaserInfo() {
        return purchaserInfo;
    }

    @Override
    public PurchaserInfo.Kind getPurchaserKindForOffer() {
        return purchaserInfo.getKind();
    }

    @Override
    public String getUnusedCoinsPack() {
        return unusedCoinsPack;
    }

    @Override
    public String getUnusedInAppCaption() {
        return unusedInAppCaption;
    }

    /**
     * End (seconds) of the latest configured shop sale running now; 0 when none runs.
     */
    @Override
    public long getExpensivePackSaleEndDate() {
        long now = System.currentTimeMillis();
        long end = 0;
        Iterable<ShopSaleData> sales = GameConfiguration.getInstance().getShopSaleDataCollection();
        if (sales == null) {
            return 0;
        }
        for (ShopSaleData sale : sales) {
            if (isSaleRunning(sale, now)) {
                // The end is parsed in milliseconds and divided by 1000, so this result is in
                // seconds, while isSaleRunning compares in milliseconds.
                end = Math.max(end, parseDate(sale.getEndDate()) / 1000);
            }
        }
        return end;
    }

    static boolean isSaleRunning(ShopSaleData sale, long now) {
        long start = parseDate(sale.getStartDate());
        long end = parseDate(sale.getEndDate());
        // An unreadable date, parsed as -1, makes the sale count as not running; both ends are
        // inclusive.
        return start >= 0 && end >= 0 && start <= now && now <= end;
    }

    /**
     * Sale dates are UTC "yyyy-MM-dd HH:mm:ss", as the offers' dates; -1 when unreadable.
     */
    private static long parseDate(String date) {
        if (date == null) {
            return -1;
        }
        // A new formatter on each call keeps calls independent, since SimpleDateFormat holds parse
        // state.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Without this, the date would be read in the device's default zone and shift the sale
        // window.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
