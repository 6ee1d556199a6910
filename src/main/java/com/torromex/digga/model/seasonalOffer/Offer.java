/*
 * Models one shop offer loaded from JSON and answers, for the current player, whether it is active
 * and available, and what it costs and gives. An offer becomes active through its UTC date window,
 * by reaching a kilometer, or as a forced deficit offer. Crystals, shop item and gift are keyed by
 * the purchaser kind the shop state reports. compareTo orders offers by date activity, then by how
 * many regions they name.
 */
package com.torromex.digga.model.seasonalOffer;

import com.badlogic.gdx.graphics.Color;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.IShopState;
import com.torromex.digga.model.shop.entities.PurchaserInfo;
import com.torromex.digga.model.shop.entities.ShopItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer implements Comparable<Offer> {
    @JsonProperty("id")
    private int id;
    @JsonProperty("crystals")
    private Map<PurchaserInfo.Kind, BBNumber> crystals;
    /**
     * These are epoch milliseconds parsed from date_start and date_end. They stay 0 when absent or
     * unparsable.
     */
    private long dateStart;
    private long dateEnd;
    private long finishTime;
    @JsonProperty
    private boolean isForcedActive;
    @JsonProperty("desc")
    private Map<String, String> descMap;
    @JsonProperty("image")
    private String imageName;
    private Color topColor;
    private Color botColor;
    @JsonProperty("local_image")
    private boolean localImage;
    @JsonProperty("gifts")
    private Map<PurchaserInfo.Kind, Gift> gifts;
    @JsonProperty("shadow_enabled")
    private boolean shadowEnabled;
    @JsonProperty("shop_items")
    private Map<PurchaserInfo.Kind, Integer> shopItems;
    @JsonProperty("name")
    private Map<String, String> nameMap;
    @JsonProperty("regions")
    private List<String> regions;
    @JsonProperty("duration")
    private long offerDuration;
    @JsonProperty("time_between_same_offers")
    private long timeBetweenOffers;
    @JsonProperty("disabled_kinds")
    private List<PurchaserInfo.Kind> disabledKinds;
    @JsonProperty("kilometer_start")
    private long kilometerStart;
    @JsonProperty("is_deficit")
    private boolean isDeficit;
    @JsonProperty("is_target")
    private boolean isTarget;
    @JsonProperty("wasting_period")
    private long intervalBetweenPurchase;
    @JsonProperty("wasted_crystals")
    private BBNumber needToWasteCrystals;
    @JsonProperty("remaining_crystals")
    private BBNumber needToRemainCrystals;

    public int getId() {
        return id;
    }

    @JsonSetter("date_start")
    private void setDateStart(String date) {
        // Parses the text as UTC whatever the device zone is. On ParseException only a stack trace
        // is printed, and dateStart keeps its previous value, 0 by default.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            dateStart = format.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @JsonSetter("date_end")
    private void setDateEnd(String date) {
        // Parsing works as for date_start. An unparsable end leaves dateEnd at 0, so
        // isActiveByDate returns false.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            dateEnd = format.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @JsonSetter("buy_time")
    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    @JsonSetter("top_color")
    private void setTopColor(String strColor) {
        topColor = Color.valueOf(strColor);
    }

    @JsonSetter("bot_color")
    private void setBotColor(String strColor) {
        botColor = Color.valueOf(strColor);
    }

    public boolean isActive() {
        // Any one of the three activation paths is enough.
        return isActiveByDate() || isActiveByKilometers() || isActiveAsDeficit();
    }

    public boolean isAvailable() {
        PurchaserInfo.Kind purchaserKind = CoreManager.getInstance().getShopManager().getState().getPurchaserKindForOffer();
        // A disabled purchaser kind hides the offer even when the region matches.
        if (disabledKinds != null && disabledKinds.contains(purchaserKind)) {
            return false;
        }
        // A null or empty region list means the offer is available everywhere.
        if (regions == null || regions.size() == 0) {
            return true;
        }
        // The country comes from the default JVM locale, not from LocalizationManager. An empty
        // country is compared as en.
        String region = Locale.getDefault().getCountry();
        if (region == null || region.isEmpty()) {
            region = "en";
        }
        for (String value : regions) {
            if (value.equalsIgnoreCase(region)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDeficit() {
        return isDeficit;
    }

    public boolean isTarget() {
        return isTarget;
    }

    public BBNumber getNeedToWasteCrystals() { return needToWasteCrystals; }

    public BBNumber getNeedToRemainCrystals() { return needToRemainCrystals; }

    public boolean isForcedActive() {
        return isForcedActive;
    }

    public void setForcedActive(boolean forcedActive) {
        isForcedActive = forcedActive;
    }

    public long getintervalBetweenPurchase() {
        // The wasting_period value is scaled by 1000, so 3600 becomes 3600000.
        return intervalBetweenPurchase * 1000;
    }

    public long getIntervalBetweenOffers() {
        // The time_between_same_offers value gets the same scaling by 1000.
        return timeBetweenOffers * 1000;
    }

    public BBNumber getCrystals() {
        PurchaserInfo.Kind purchaserKind = CoreManager.getInstance().getShopManager().getState().getPurchaserKindForOffer();
        // A purchaser kind with no crystal entry gets ZERO instead of null.
        if (!crystals.containsKey(purchaserKind)) {
            return NumberFactory.ZERO;
        }
        return crystals.get(purchaserKind);
    }

    public ShopItem getShopItem() {
        IShopState shopManagerState = CoreManager.getInstance().getShopManager().getState();

        PurchaserInfo.Kind purchaserKind = shopManagerState.getPurchaserKindForOffer();
        // An exact entry for the player's kind wins. Otherwise the loop takes the first kind, in
        // Kind declaration order, whose priority is at least the player's and that has an item,
        // and returns null if none does.
        Integer idInOf = shopItems.get(purchaserKind);
        if (idInOf != null) {
            return shopManagerState.getShopItemById(idInOf);
        } else {
            // Ищем первый аналог для лучшую покупку
            for (PurchaserInfo.Kind kind : PurchaserInfo.Kind.values()) {
                if (kind.priority >= purchaserKind.priority) {
                    if (shopItems.get(kind) != null) {
                        return shopManagerState.getShopItemById(shopItems.get(kind));
                    }
                }
            }
        }
        return null;
    }

    public String getTitle() {
        // The lookup is keyed by the language code of the current localization locale. A language
        // missing from the map gives null.
        return nameMap.get(LocalizationManager.getLocale().getLanguage());
    }

    public String getDescription() {
        return descMap.get(LocalizationManager.getLocale().getLanguage());
    }

    public String getImageName() {
        return imageName;
    }

    public boolean isLocalImage() {
        return localImage;
    }

    public long getDateStart() {
        return dateStart;
    }

    public long getDateEnd() {
        // Kilometer and deficit offers run for the configured duration from the shop's recorded
        // show date, scaled by 1000 to match millisecond dates. For example, show date 1000000
        // with duration 3600 ends at 4600000.
        if (isActiveByKilometers() || isActiveAsDeficit()) {
            long showDate = CoreManager.getInstance().getShopManager().getState().getOfferShowDate();
            return showDate + offerDuration * 1000;
        }
        return dateEnd;
    }

    public Color getTopColor() {
        return topColor;
    }

    public Color getBotColor() {
        return botColor;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public Gift getGift() {
        PurchaserInfo.Kind purchaserKind = CoreManager.getInstance().getShopManager().getState().getPurchaserKindForOffer();
        // Without a gifts map the result is null. Otherwise the same exact-then-fallback lookup as
        // getShopItem applies.
        if (gifts != null) {
            Gift giftForOf = gifts.get(purchaserKind);
            if (giftForOf != null) {
                return giftForOf;
            } else {
                // Ищем первый аналог для лучшую покупку
                for (PurchaserInfo.Kind kind : PurchaserInfo.Kind.values()) {
                    if (kind.priority >= purchaserKind.priority) {
                        if (gifts.get(kind) != null) {
                            return gifts.get(kind);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int compareTo(Offer o) {
        // When both offers share the same date activity, this offer returns -1 whenever its
        // regions are null, and otherwise the offer with fewer regions sorts first. When activity
        // differs, the offer active by date sorts after the inactive one.
        if (isActiveByDate() && o.isActiveByDate() || !isActiveByDate() && !o.isActiveByDate()) {
            if (regions == null) {
                return -1;
            } else {
                if (o.regions == null) {
                    return 1;
                } else {
                    return Integer.compare(regions.size(), o.regions.size());
                }
            }
        } else {
            if (isActiveByDate()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    public boolean isActiveByKilometers() {
        // A kilometer_start of 0 turns this path off. Otherwise the offer turns on once the
        // current kilometer reaches that value.
        return kilometerStart != 0 && kilometerStart <= CoreManager.getInstance().getGameManager().getCurrentKilometer();
    }

    public boolean isActiveByDate() {
        long nowTime = System.currentTimeMillis();
        // Both ends are inclusive. With both dates left at 0 the window lies in the past.
        return dateStart <= nowTime && nowTime <= dateEnd;
    }

    public boolean isActiveAsDeficit() {
        // A deficit offer counts as active only while isForcedActive is set. The flag is ignored
        // for other offers.
        if (!isDeficit){
            return false;
        }
        return isForcedActive;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public long getKilometerStart() {
        return kilometerStart;
    }

    public long getOfferDuration() {
        return offerDuration;
    }
}
