/*
 * Holds one part of the game configuration as Jackson reads it from JSON, with each snake_case key
 * bound to a package-private field that classes in the same package read directly. Most values are
 * stored exactly as parsed. A few numeric values are routed through private setters that wrap
 * BBNumber input in ProtectedBigInteger or ProtectedBigDecimal. Two collections are kept private
 * and handed out through getters that build an unmodifiable view on first use and cache it. The
 * class has no logic beyond these conversions, so every field is read directly as Jackson left it.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digitalStar.entities.DigitalStarData;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.torromex.common.ProtectedBigDecimal;
import com.torromex.common.ProtectedBigInteger;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.AB.ABData;
import com.torromex.digga.model.advertisement.AdsManagementData;
import com.torromex.digga.model.easters.EastersData;
import com.torromex.digga.model.friends.FriendsData;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.chests.ChestCommonData;
import com.torromex.digga.model.game.entities.digger.DiggerData;
import com.torromex.digga.model.game.entities.progression.QuestModuleData;
import com.torromex.digga.model.game.entities.stars.StarsModuleData;
import com.torromex.digga.model.pets.entities.PetPartQuality;
import com.torromex.digga.model.shop.DailyBonusData;
import com.torromex.digga.model.shop.entities.PurchaserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * With ignoreUnknown, JSON keys that match no property here are skipped instead of failing the
 * whole deserialization, so the config can carry keys this class does not read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class GameConfigDataPart {
    /**
     * Both this URL and its ios_api_url counterpart are stored; this class picks neither of them.
     */
    @JsonProperty("api_url")
    String apiUrl;

    @JsonProperty("ios_api_url")
    String iosApiUrl;

    @JsonProperty("server_url")
    String serverUrl;

    @JsonProperty("server_app_version")
    String serverAppVersion;

    @JsonProperty("leaderboard_id")
    String leaderboardId;

    /**
     * Primitive fields like this one stay at Java's default (0, 0.0 or false) when their key is
     * absent, so a missing value cannot be told apart from an explicit zero.
     */
    @JsonProperty("session_offline_time")
    float sessionOfflineTime;

    @JsonProperty("decrease_coeff")
    double decreaseCoeff;

    @JsonProperty("bit_offset")
    double bitOffset;

    @JsonProperty("charge_factor_a")
    double chargingFactorA;

    @JsonProperty("charge_factor_b")
    double chargingFactorB;

    @JsonProperty("charge_factor_c")
    double chargingFactorC;

    @JsonProperty("track_number")
    double trackNumber;

    @JsonProperty("track_id")
    double trackid;

    @JsonProperty("close_type")
    double closeType;

    @JsonProperty("day_offset")
    double dayOffset;

    @JsonProperty("initial_gold")
    long initialGold;

    @JsonProperty("initial_crystals")
    long initialCrystals;

    @JsonProperty("interstitial_enabled")
    boolean interstitialEnabled;

    @JsonProperty("socials_enabled")
    boolean socialsEnabled;

    @JsonProperty("initial_location")
    int initialLocationIndex;

    /**
     * Object-typed fields such as this one stay null when their key is absent, so readers must
     * check for null before use.
     */
    @JsonProperty("digger_base")
    DiggerData baseDiggerData;

    @JsonProperty("recipe_discount") RecipeDiscountData recipeDiscountData;

    /**
     * Id lists are stored as parsed, in JSON order and with any duplicates; the field is null if
     * the key is absent.
     */
    @JsonProperty("initial_parts")
    List<Integer> initialParts;

    @JsonProperty("initial_mineral_licences")
    List<Integer> initialMineralLicenseIds;

    @JsonProperty("initial_artifacts")
    List<Integer> initialArtifacts;
 
    @JsonProperty("return_push_delay")
    float returnPushDelay;

    @JsonProperty("instant_bonus") InstantBonusData instantBonusData;

    @JsonProperty("visual_params") VisualParams visualParams;

    @JsonProperty("blackbears_site_url")
    String blackBearsSiteUrl;

    /**
     * The reward amounts keep the raw BBNumber type and are not wrapped like the crystal values
     * further down.
     */
    @JsonProperty("vk_connect_reward") BBNumber vkConnectReward;

    @JsonProperty("vk_invite_reward") BBNumber vkInviteReward;

    @JsonProperty("vk_join_group_reward") BBNumber vkJoinGroupReward;

    @JsonProperty("vk_post_reward") BBNumber vkPostReward;

    /**
     * This field carries no JsonProperty of its own and is filled only by the setter below. If
     * daily_bonus_crystals is absent, the setter never runs and the field stays null.
     */
    List<ProtectedBigInteger> dailyBonusCrystalRewards;

    /**
     * Jackson calls this private setter because of JsonSetter. It turns the parsed BBNumber list
     * into ProtectedBigInteger values in the same order, so [5, 10] becomes a two-element list
     * wrapping 5 and then 10.
     */
    @JsonSetter("daily_bonus_crystals")
    private void setDailyBonusCrystalRewards(List<BBNumber> bbNumbers) {

        // The list is created before the null check, so a JSON null yields an empty list rather
        // than null.
        dailyBonusCrystalRewards = new ArrayList<>();

        if(bbNumbers == null)
            return;

        for(BBNumber bbNumber : bbNumbers) {
            dailyBonusCrystalRewards.add(new ProtectedBigInteger(bbNumber));
        }
    }

    @JsonProperty("daily_bonus") DailyBonusData dailyBonusData;

    @JsonProperty("stars_data") StarsModuleData starsModuleData;

    @JsonProperty("manual_digging_bit")
    float manualDiggingBit;

    @JsonProperty("mine_boosters")
    MineBoostersCommonData mineBoostersCommonData;

    @JsonProperty("mine_rocket")
    RocketCommonData rocketCommonData;

    @JsonProperty("check_push_interval")
    float checkPushTimeInterval;

    @JsonProperty("quests_tutorial_start") long questsTutorialTimeAppear;

    @JsonProperty("fortunewheel_first_time_appear") long fortuneFirstTimeAppear;

    @JsonProperty("fortunewheel_time_interval") float fortuneTimeInterval;

    @JsonProperty("fortunewheel_time_startup") long fortuneTimeStartup;

    /**
     * Filled only through the setter below, which wraps the parsed BBNumber in a
     * ProtectedBigInteger.
     */
    ProtectedBigInteger fortuneSpinCrystals;

    @JsonSetter("fortunewheel_spin_crystals")
    private void setFortuneSpinCrystals(BBNumber bbNumber) {
        fortuneSpinCrystals = new ProtectedBigInteger(bbNumber);
    }

    /**
     * Private, so other classes reach it only through getFortuneWheelSpinCrystalPrices, which
     * hands out a read-only view.
     */
    private List<ProtectedBigInteger> fortuneWheelSpinCrystalPrices;

    /**
     * Works like setDailyBonusCrystalRewards. A JSON null gives an empty list, and each element is
     * wrapped in order.
     */
    @JsonSetter("fortunewheel_spin_crystal_prices")
    private void setFortuneWheelSpinCrystalPrices(List<BBNumber> bbNumbers) {

        fortuneWheelSpinCrystalPrices = new ArrayList<>();

        if(bbNumbers == null)
            return;

        for(BBNumber bbNumber : bbNumbers) {
            fortuneWheelSpinCrystalPrices.add(new ProtectedBigInteger(bbNumber));
        }
    }

    /**
     * Builds the unmodifiable view lazily on the first call that finds the list set, then returns
     * the cached view on later calls. It returns null while the key has not been read. The cache
     * is never reset, so the view keeps wrapping the list that existed at its first creation.
     */
    List<ProtectedBigInteger> getFortuneWheelSpinCrystalPrices() {
        if(unmodifiableFortuneWheelSpinCrystalPrices == null && fortuneWheelSpinCrystalPrices != null)
            unmodifiableFortuneWheelSpinCrystalPrices = Collections.unmodifiableList(fortuneWheelSpinCrystalPrices);
        return unmodifiableFortuneWheelSpinCrystalPrices;
    }

    /**
     * Cache behind getFortuneWheelSpinCrystalPrices. It stays null until that getter first runs
     * with a non-null list.
     */
    private List<ProtectedBigInteger> unmodifiableFortuneWheelSpinCrystalPrices;

    @JsonProperty("monster_egro") MonsterConfiguration monsterConfiguration;

    @JsonProperty("battle_win_gift") Gift battleWinGift;

    @JsonProperty("battle_tie_gift") Gift battleTieGift;

    @JsonProperty("battle_lose_gift") Gift battleLoseGift;

    @JsonProperty("interstitial_timer") long interstitialTimer;

    @JsonProperty("first_interstitial_timer") long firstInterstitialTimer;

    @JsonProperty("clans_url") String clansUrl;

    @JsonProperty("mtg_url") String mtgUrl;

    @JsonProperty("ios_mtg_url") String iosMtgUrl;

    @JsonProperty("mtg_removers_price") long removersPrice;

    @JsonProperty("mtg_removers_amount") long removersAmount;

    @JsonProperty("double_inapp_time") long doubleInAppTime;

    @JsonProperty("quest_shop_item_id") int questShopItemId;


    /**
     * Private; readers go through getMineDrillPatches, which returns a read-only view.
     */
    @JsonProperty("mine_drill_patches")
    private Map<String, Integer> mineDrillPatches;


    /**
     * The map itself arrives through the annotated field above; the JsonIgnore mark keeps this
     * getter out of Jackson's property handling.
     */
    @JsonIgnore
    Map<String, Integer> getMineDrillPatches() {
        // Uses the same lazy, cached unmodifiable-view pattern as
        // getFortuneWheelSpinCrystalPrices. It returns null while the map is unset.
        if(unmodifiableMineDrillPatches == null && mineDrillPatches != null)
            unmodifiableMineDrillPatches = Collections.unmodifiableMap(mineDrillPatches);
        return unmodifiableMineDrillPatches;
    }

    private Map<String, Integer> unmodifiableMineDrillPatches;


    @JsonProperty("bordello_bonus") BordelloBonusData bordelloBonusData;

    @JsonProperty("facebook_ad") FacebookAdData facebookAdData;

    @JsonProperty("fb_purchase_tracking") boolean fbPurchaseTracking;

    @JsonProperty("fb_auto_tracking") boolean fbAutoTracking;

    @JsonProperty("applovin_ad") AppLovinAdData appLovinAdData;

    @JsonProperty("pollfish_ad") PollFishAdData pollFishAdData;

    @JsonProperty("unity_ad") UnityAdData unityAdData;

    @JsonProperty("digital_star") DigitalStarData digitalStarData;

    @JsonProperty("admob_ad") AdMobAdData adMobAdData;

    @JsonProperty("ar_mine") ARData arData;

    @JsonProperty("game_analytics") GameAnalyticsData gameAnalyticsData;

    @JsonProperty("lucky_bonus") LuckyBonusData luckyBonusData;

    @JsonProperty("interactive_booster") InteractiveBoosterData interactiveBoosterData;

    @JsonProperty("noads_interval_first") float noAdsFirstTimeInterval;

    @JsonProperty("noads_interval_inapp") float noAdsTimeInterval;

    /**
     * The field and the setter below share one JSON name. Jackson deserializes through the setter,
     * which takes priority over the field, so the stored value is always the ProtectedBigDecimal
     * the setter builds.
     */
    @JsonProperty("girder_time_crystals_price")
    ProtectedBigDecimal girderPricePerSecond;

    /**
     * Wraps the parsed BBNumber in a ProtectedBigDecimal. A decimal wrapper is used here, where
     * the crystal setters use ProtectedBigInteger.
     */
    @JsonSetter("girder_time_crystals_price")
    private void setGirderPricePerSecond(BBNumber bbNumber) {
        girderPricePerSecond = new ProtectedBigDecimal(bbNumber);
    }

    @JsonProperty("girder_speedup_effect") int girderSpeedUpEffectId;

    @JsonProperty("girder_speedup_interval") float girderSpeedUpInterval;

    @JsonProperty("close_to_open") BBNumber closeToOpen;

    @JsonProperty("golden_era_data") GoldenEraData goldenEraData;

    @JsonProperty("clickable_currency_buffer_size") int clickableCurrencyBufferSize;

    @JsonProperty("clickable_minerals") ClickableMineralsData clickableMineralsData;

    @JsonProperty("future_event_interval") float futureEventsInterval;

    @JsonProperty("player_activity_length") int playerActivityLength;

    @JsonProperty("chest") ChestCommonData chestCommonData;

    /**
     * JSON object keys are strings, so Jackson parses each key into a Long. A key that is not a
     * number fails deserialization.
     */
    @JsonProperty("map_chests") Map<Long, Gift> mapChests;

    @JsonProperty("mine_boxes") MineBoxesCommonData mineBoxesCommonData;

    @JsonProperty("parted_minerals_tip_sell_km")
    int partedMineralsTipSellKm;

    @JsonProperty("max_pause_time")
    float maxPauseTime;

    @JsonProperty("max_mediation") MaxMediationAdData maxMediationAdData;

    @JsonProperty("quest_data") QuestModuleData questModuleData;

    @JsonProperty("money_box") MoneyBoxData moneyBoxData;

    @JsonProperty("subscription") SubscriptionData subscription;

    @JsonProperty("mineral_gift_amount_time_equivalent_interval") float mineralGiftAmountTimeEquivalent;

    @JsonProperty("min_mineral_buy_price") BBNumber minMineralBuyPrice;

    @JsonProperty("gdpr") GdprConfiguration gdprConfiguration;

    @JsonProperty("gift_minimal_gold") BBNumber giftMinimalGold;

    @JsonProperty("gift_minimal_resources") BBNumber giftMinimalResources;

    @JsonProperty("easter_eggs") EastersData eastersData;

    @JsonProperty("recipe_show_mineral_plate_min_level") int recipeShowMineralPlateMinLevel;

    @JsonProperty("nickname_change_cost") BBNumber nicknameChangeCost;

    @JsonProperty("teleport_data") TeleportData teleportData;

    @JsonProperty("inapp_tax") float inappTax;

    @JsonProperty("app_rating") AppRatingData appRatingData;

    @JsonProperty("recipe_extra_charge_if_previous_not_crafted") float recipeExtraChargeIfPreviousNotCrafted;

    @JsonProperty("recipe_extra_charge_crystals_if_previous_not_crafted") float recipeExtraChargeCrystalsIfPreviousNotCrafted;

    @JsonProperty("collections_settings") CollectionsSettings collectionsSettings;

    @JsonProperty("more_apps_url_and") String moreAppsUrlAnd;

    @JsonProperty("more_apps_url_ios") String moreAppsUrlIos;

    @JsonProperty("privacy_policy_and") String privacyPolicyAnd;

    @JsonProperty("privacy_policy_ios") String privacyPolicyIos;

    @JsonProperty("about_subscription_and") String aboutSubscriptionAnd;

    @JsonProperty("about_subscription_ios") String aboutSubscriptionIos;

    @JsonProperty("experiment_available") boolean experimentAvailable;

    @JsonProperty("ab") ABData ab;

    @JsonProperty("shake_mode") BBNumber shakeMode;

    @JsonProperty("shop_recipes") List<Integer> shopRecipes;

    @JsonProperty("pollfish_survey_reward") BBNumber pollfishSurveyReward;

    @JsonProperty("pollfish_limitation_time") long pollfishLimitationTime;

    @JsonProperty("advertisements") AdsManagementData adsManagementData;

    /**
     * By default Jackson matches each JSON key against the PurchaserInfo.Kind constant names, and
     * a key naming no constant fails deserialization. Kinds not listed are simply absent from the
     * map.
     */
    @JsonProperty("purchaser_config") Map<PurchaserInfo.Kind, PurchaserConfig> purchaserConfigMap;

    @JsonProperty("league") FriendsData league;

    @JsonProperty("store_shop_settings") StoreShopSettings storeShopSettings;

    @JsonProperty("girder_min_price") long girderMinPrice;

    /**
     * This map and the two below are keyed by PetPartQuality constant names in the same way. Each
     * quality may appear in any subset of the three maps, so a lookup can return null.
     */
    @JsonProperty("pet_part_exchange_need") Map<PetPartQuality, Integer> petPartExchangeNeed;

    @JsonProperty("pet_part_exchange_get") Map<PetPartQuality, Integer> petPartExchangeGet;

    @JsonProperty("pet_part_exchange_slots") Map<PetPartQuality, Integer> petPartExchangeSlots;

    @JsonProperty("pet_part_exchange_crystals") BBNumber petPartExchangeCrystals;

    @JsonProperty("pet_settings") PetSettings petSettings;

    @JsonProperty("referrals_settings") ReferralsSettings referralsSettings;
}
