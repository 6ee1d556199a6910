/*
 * Holds one chest entry that Jackson reads from configuration: its flags, its prices in BBNumber,
 * the linked shop item id and the quality-to-interval map. Nothing in the class changes after
 * reading; it exposes only getters, and unknown keys in the entry are ignored.
 */
package com.torromex.digga.model.pets.entities.chests;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.pets.entities.PetPartQuality;

import java.util.Map;

/**
 * A pet chest from configuration ("pet_chests"). Each entry of the quality map is an interval
 * "min-max" (or a single number) of parts of that quality the chest gives.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PetChestData {
    @JsonProperty("id")
    private int id;

    @JsonProperty("premium")
    private boolean premium;

    @JsonProperty("extra")
    private boolean extra;

    @JsonProperty("welcome_gift")
    private boolean welcomeGift;

    @JsonProperty("ads")
    private boolean ads;

    /**
     * An entry that omits this key keeps zero instead of null, and so do the crystal price and the
     * extra crystals below.
     */
    @JsonProperty("price")
    private BBNumber price = NumberFactory.ZERO;

    @JsonProperty("crystal_price")
    private BBNumber crystalPrice = NumberFactory.ZERO;

    @JsonProperty("extra_crystals")
    private BBNumber extraCrystals = NumberFactory.ZERO;

    /**
     * Stays 0 when the entry has no "shop_item_id" key.
     */
    @JsonProperty("shop_item_id")
    private int shopItemId;

    /**
     * Keys are read as PetPartQuality constants and the intervals stay raw strings, so callers
     * parse them; the map is null when the entry has no "qualities" key.
     */
    @JsonProperty("qualities")
    private Map<PetPartQuality, String> qualityToInterval;

    public int getId() {
        return id;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isExtra() {
        return extra;
    }

    public boolean isWelcomeGift() {
        return welcomeGift;
    }

    public boolean hasAds() {
        return ads;
    }

    public BBNumber getPrice() {
        return price;
    }

    public BBNumber getCrystalPrice() {
        return crystalPrice;
    }

    public BBNumber getExtraCrystals() {
        return extraCrystals;
    }

    public int getShopItemId() {
        return shopItemId;
    }

    /**
     * Returns the field itself, so any change a caller makes to the map changes this chest.
     */
    public Map<PetPartQuality, String> getQualityToInterval() {
        return qualityToInterval;
    }
}
