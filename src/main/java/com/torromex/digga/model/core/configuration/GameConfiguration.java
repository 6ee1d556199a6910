/*
 * Holds the game's whole parsed configuration as one process-wide instance and exposes it through
 * getters. initialise parses the main JSON with Jackson into the top-level fields and the data and
 * collections sections. It then parses a second JSON into the offers data and seeds the entity
 * factories from the collection lists. Most getters read straight from the data or collections
 * section; a few derive values, cache them lazily or pick a URL by the libGDX platform type.
 * getInstance returns null until initialise has run, so initialise must be called first.
 */
package com.torromex.digga.model.core.configuration;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntIntMap;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.torromex.common.ProtectedBigInteger;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.AB.ABData;
import com.torromex.digga.model.advertisement.AdsManagementData;
import com.torromex.digga.model.easters.EastersData;
import com.torromex.digga.model.friends.FriendsData;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.artifacts.ArtifactData;
import com.torromex.digga.model.game.entities.artifacts.ArtifactFactory;
import com.torromex.digga.model.game.entities.boosters.MineBooster;
import com.torromex.digga.model.game.entities.boosters.MineBoosterFactory;
import com.torromex.digga.model.game.entities.boxes.MineBox;
import com.torromex.digga.model.game.entities.boxes.MineBoxFactory;
import com.torromex.digga.model.game.entities.chests.ChestCommonData;
import com.torromex.digga.model.game.entities.chests.ChestData;
import com.torromex.digga.model.game.entities.chests.ChestFactory;
import com.torromex.digga.model.game.entities.collections.CollectionData;
import com.torromex.digga.model.game.entities.collections.InventoryCollectionData;
import com.torromex.digga.model.game.entities.collections.InventoryQualityData;
import com.torromex.digga.model.game.entities.digger.DiggerData;
import com.torromex.digga.model.game.entities.effects.EffectData;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.game.entities.level.LevelData;
import com.torromex.digga.model.game.entities.minerals.MineralData;
import com.torromex.digga.model.game.entities.minerals.MineralFactory;
import com.torromex.digga.model.game.entities.minerals.MineralLicenseData;
import com.torromex.digga.model.game.entities.minerals.MineralLicenseFactory;
import com.torromex.digga.model.game.entities.parts.PartData;
import com.torromex.digga.model.game.entities.parts.PartFactory;
import com.torromex.digga.model.game.entities.progression.QuestModuleData;
import com.torromex.digga.model.game.entities.progression.tasks.GameTaskFactory;
import com.torromex.digga.model.game.entities.progression.tasks.TaskData;
import com.torromex.digga.model.game.entities.recipe.RecipeData;
import com.torromex.digga.model.game.entities.recipe.RecipeFactory;
import com.torromex.digga.model.game.entities.stars.StarsModuleData;
import com.torromex.digga.model.gameservices.achieves.GameServicesAchievementData;
import com.torromex.digga.model.pets.entities.PetData;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.PetPartQuality;
import com.torromex.digga.model.pets.entities.chests.PetChestData;
import com.torromex.digga.model.seasonalOffer.OffersData;
import com.torromex.digga.model.shop.DailyBonusData;
import com.torromex.digga.model.shop.entities.CoinsShopItem;
import com.torromex.digga.model.shop.entities.PurchaserInfo;
import com.torromex.digga.model.shop.entities.ShopItemData;
import com.torromex.digga.model.shop.entities.ShopSaleData;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonus;
import com.torromex.digitalStar.entities.DigitalStarData;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Unknown keys in the configuration JSON are skipped instead of failing the parse, so the JSON may
 * carry keys this class does not map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameConfiguration {
    /**
     * Set only by initialise; each call replaces it with a freshly parsed object, and nothing here
     * resets it to null.
     */
    private static GameConfiguration INSTANCE;

    @JsonProperty("product")
    private String productName;

    @JsonProperty("version")
    private String version;

    @JsonProperty("package_name_android")
    private String packageNameAndroid;

    @JsonProperty("package_name_ios")
    private String packageNameIOs;

    /**
     * Lists of entity definitions, such as parts, recipes, minerals and chests, that initialise
     * hands to the factories and that the collection getters return.
     */
    @JsonProperty("collections")
    private GameConfigCollectionsPart collections;

    /**
     * Scalar settings and nested settings objects; most getters below dereference this field, so a
     * configuration without a data key makes them throw NullPointerException.
     */
    @JsonProperty("data")
    private GameConfigDataPart data;

    private Object moneyBoxData;

    /**
     * Has no JSON annotation; initialise overwrites it from its second JSON string after the main
     * parse, so that string is what getOffersData returns.
     */
    private OffersData offersData;


    /**
     * Returns null before initialise has completed its first parse.
     */
    public static GameConfiguration getInstance() {
        return INSTANCE;
    }

    /**
     * Private so that instances come only from Jackson, which can call a private no-argument
     * constructor.
     */
    private GameConfiguration() { }

    /**
     * Must run before getInstance is used. Parses rawConfiguration, then offersData, then
     * initialises ten factories; an IOException from either parse is logged and rethrown as an
     * unchecked exception.
     */
    public static void initialise(String rawConfiguration, String  offersData) {

        ObjectMapper mapper = DiggerGame.getObjectMapper();

        SimpleModule simpleModule = new SimpleModule();
        // IntIntMap does not implement java.util.Map, so Jackson needs this deserializer to read
        // fields of that type in the configuration classes.
        simpleModule.addDeserializer(IntIntMap.class, new IntIntMapDeserializer());
        mapper.registerModule(simpleModule);

        try {
            // Assigned before the offers parse, so the field stays set to this object even if the
            // next step throws.
            INSTANCE = mapper.readValue(rawConfiguration, GameConfiguration.class);
        } catch (IOException ignore) {
            // The log entry keeps the IOException; the RuntimeException thrown next carries only
            // the message, so callers see no cause.
            Gdx.app.error(LOG_TAG, "Can't read the config", ignore);
            throw new RuntimeException("Can't read the config");
        }

        try {
            // Reads a separate JSON document; a failure here gives the same message as the main
            // parse, so only the logged stack trace shows which one failed.
            INSTANCE.offersData = mapper.readValue(offersData, OffersData.class);
        } catch (IOException ignore) {
            Gdx.app.error(LOG_TAG, "Can't read the config", ignore);
            throw new RuntimeException("Can't read the config");
        }

        // Initialise factories
        PartFactory.init(INSTANCE.getPartDataCollection());
        // The factories take the iterables returned by the collection getters below, so they run
        // only after both parses succeeded and INSTANCE is set.
        RecipeFactory.init(INSTANCE.getRecipeDataCollection());
        MineralFactory.init(INSTANCE.getMineralDataCollection());
        MineralLicenseFactory.init(INSTANCE.getMineralLicenseDataCollection());
        ChestFactory.init(INSTANCE.getChestDataCollection());
        EffectFactory.init(INSTANCE.getEffectDataCollection());
        // The task factory is seeded from the achievements list of TaskData.
        GameTaskFactory.init(INSTANCE.getAchievementDataCollection());
        ArtifactFactory.init(INSTANCE.getArtifactDataCollection());
        MineBoosterFactory.init(INSTANCE.getMineBoosterCollection());
        MineBoxFactory.init(INSTANCE.getMineBoxesCollection());
    }

    public String getProductName() { return productName; }
    public String getVersion() { return version; }

    /**
     * Builds a JSON-like string by plain formatting: product X and version 1.2 give {"product":
     * "X", "version": "1.2"}; values are inserted as is, and a null prints as null inside the
     * quotes.
     */
    public String getConfigurationInfo() {
        return String.format("{\"product\": \"%s\", \"version\": \"%s\"}", productName, version);
    }

    public OffersData getOffersData() { return offersData; }

    /**
     * From here on, getters without their own comment return one field of the data section as
     * stored.
     */
    public boolean isExperimentAvailable() { return data.experimentAvailable; }

    public String getServerUrl() { return data.serverUrl; }

    public String getServerAppVersion(){ return data.serverAppVersion; }

    public String getApiUrl() { return data.apiUrl; }

    public String getIosApiUrl() { return data.iosApiUrl; }

    public String getClansUrl() {  return data.clansUrl; }

    public String getMtgUrl() {  return data.mtgUrl; }

    /**
     * Chooses the URL by platform: only iOS gets the iOS value, while Android and every other
     * libGDX application type get the Android one.
     */
    public String getBlackBearsAppsUrl() {
        if(Gdx.app.getType() == Application.ApplicationType.iOS)
            return data.moreAppsUrlIos;
        else
            return data.moreAppsUrlAnd;
    }

    public String getBlackBearsSiteUrl() { return data.blackBearsSiteUrl; }

    public DiggerData getBaseDiggerData() { return data.baseDiggerData; }

    public float getMaxPauseTime() { return data.maxPauseTime; }

    public long getInitialGold() { return data.initialGold; }

    public long getInitialCrystals() { return data.initialCrystals; }

    public float getSessionOfflineTime() { return data.sessionOfflineTime; }

    /**
     * Returns the parsed field itself without copying, so every caller iterates the same object.
     */
    public Iterable<Integer> getInitialPartIds() { return data.initialParts; }

    public Iterable<Integer> getInitialArtifactIds() { return data.initialArtifacts; }

    public Iterable<Integer> getShopRecipes() { return data.shopRecipes; }

    public Iterable<Integer> getInitialMineralLicenseIds() { return data.initialMineralLicenseIds; }

    public UnityAdData getUnityAdData() {
        return data.unityAdData;
    }

    public DigitalStarData getDigitalStarData() { return data.digitalStarData; }

    public AppLovinAdData getAppLovinAdData() {
        return data.appLovinAdData;
    }

    public FacebookAdData getFacebookAdData() { return data.facebookAdData; }

    public PollFishAdData getPollFishAdData() { return data.pollFishAdData; }

    public MaxMediationAdData getMaxMediationAdData() { return data.maxMediationAdData; }

    public AdMobAdData getAdMobAdData() {
        return data.adMobAdData;
    }

    public AdsManagementData getAdsManagementData() {
        return data.adsManagementData;
    }

    public ReferralsSettings getReferralsSettings() {
        return data.referralsSettings;
    }

    public double getChargingFactorA() {
        return data.chargingFactorA;
    }

    public double getChargingFactorB() {
        return data.chargingFactorB;
    }

    public double getChargingFactorC() {
        return data.chargingFactorC;
    }

    public float getManualDiggingBit() { return data.manualDiggingBit; }

    public long getDoubleInAppTime() { return data.doubleInAppTime; }

    public ClickableMineralsData getClickableMineralsData() { return data.clickableMineralsData; }

    public MineBoostersCommonData getMineBoosterCommonData() { return data.mineBoostersCommonData; }

    public MineBoxesCommonData getMineBoxesCommonData() { return data.mineBoxesCommonData; }

    public InteractiveBoosterData getInteractiveBoosterData() { return data.interactiveBoosterData; }

    public RocketCommonData getRocketCommonData() { return data.rocketCommonData; }

    public InstantBonusData getInstantBonusData() { return data.instantBonusData; }

    public int getInitialLocationIndex() { return data.initialLocationIndex; }

    /**
     * Monsters count as enabled exactly when the configuration has a monster section; its contents
     * are not checked.
     */
    public boolean isMonsterEnabled() { return data.monsterConfiguration != null; }

    public DailyBonusData getDailyBonusData() { return data.dailyBonusData; }

    /**
     * Computed on first request and kept for the life of this configuration object.
     */
    private BBNumber cachedGiftMinimalResources = null;
    public BBNumber getGiftMinimalResources() {
        if (cachedGiftMinimalResources == null) {
            // Subtracts one from closeToOpen by adding negative one, then divides by three with
            // divide(3L, 0): closeToOpen 31 gives 30 / 3 = 10.
            BBNumber giftResourcesBySlots = data.closeToOpen.add(NumberFactory.ONE.negate()).divide(3L, 0);
            BBNumber configuredGiftResources = data.giftMinimalResources;
            // Keeps the smaller of the derived and the configured amount, preferring the derived
            // one on a tie; 10 derived against 12 configured gives 10.
            cachedGiftMinimalResources = giftResourcesBySlots.compareTo(configuredGiftResources) <=0 ? giftResourcesBySlots : configuredGiftResources;
        }
        return cachedGiftMinimalResources;
    }

    /**
     * Cached the same way as cachedGiftMinimalResources above.
     */
    private BBNumber cachedGiftMinimalGold = null;
    public BBNumber getGiftMinimalGold() {
        if (cachedGiftMinimalGold == null) {
            // Adds one twice and multiplies by four: shakeMode 3 gives (3 + 2) * 4 = 20.
            BBNumber giftGoldBySlots = data.shakeMode.add(NumberFactory.ONE).add(NumberFactory.ONE).multiply(4L);
            BBNumber configuredGiftGold = data.giftMinimalGold;
            // Takes the lower of the derived and the configured gold: 20 derived against 25
            // configured gives 20, and equal values give the derived one.
            cachedGiftMinimalGold = giftGoldBySlots.compareTo(configuredGiftGold) <=0 ? giftGoldBySlots : configuredGiftGold;
        }
        return cachedGiftMinimalGold;
    }

    public BBNumber getPollfishSurveyReward() { return data.pollfishSurveyReward; }

    public MonsterConfiguration getMonsterConfig() {
        return data.monsterConfiguration;
    }

    public long getQuestsTutorialTimeAppear() { return data.questsTutorialTimeAppear; }

    public long getTimeToRouletteUnlock() { return data.fortuneFirstTimeAppear; }

    public float getFortuneTimeStartup() { return data.fortuneTimeStartup; }

    public float getFortuneTimeInterval() { return data.fortuneTimeInterval; }

    public ProtectedBigInteger getFortuneSpinCrystals() { return data.fortuneSpinCrystals; }

    public List<ProtectedBigInteger> getFortuneWheelSpinCrystalPrices(){
        return data.getFortuneWheelSpinCrystalPrices();
    }

    /**
     * Unwraps the stored value and narrows it to a double, so very large configured values lose
     * precision.
     */
    public double getGirderPricePerSecond(){ return data.girderPricePerSecond.getValue().doubleValue(); }

    public long getGirderMinPrice() { return data.girderMinPrice; }

    public float getGirderSpeedUpInterval() { return data.girderSpeedUpInterval; }

    public int getGirderSpeedUpEffectId() { return data.girderSpeedUpEffectId; }

    /**
     * Scales the configured float by 1000 and truncates toward zero: 1.5 becomes 1500, while
     * 0.0004 becomes 0.
     */
    public long getCheckPushTimeInterval() { return (long) (data.checkPushTimeInterval * 1_000f);}

    public float getReturnPushDelay() { return data.returnPushDelay; }

    public float getFutureEventsInterval() { return data.futureEventsInterval; }

    public BBNumber getVkConnectReward() {
        return data.vkConnectReward;
    }

    public BBNumber getVkInviteReward() {
        return data.vkInviteReward;
    }

    public BBNumber getVkPostReward() {
        return data.vkPostReward;
    }

    public BBNumber getVkJoinGroupReward() {
        return data.vkJoinGroupReward;
    }

    public BordelloBonusData getBordelloBonusData() {
        return data.bordelloBonusData;
    }

    /**
     * Returns the stored list without copying or wrapping.
     */
    public List<ProtectedBigInteger> getDailyBonusCrystalRewards() {
        return data.dailyBonusCrystalRewards;
    }

    public Map<String, Integer> getMineDrillPatches() {
        return data.getMineDrillPatches();
    }

    public LuckyBonusData getLuckyBonusData(){
        return data.luckyBonusData;
    }

    public long getPollfishLimitationTime() { return data.pollfishLimitationTime; }

    public float getRecipeExtraChargeIfPreviousNotCrafted() {
        return data.recipeExtraChargeIfPreviousNotCrafted;
    }

    public float getRecipeExtraChargeCrystalsIfPreviousNotCrafted() {
        return data.recipeExtraChargeCrystalsIfPreviousNotCrafted;
    }

    public int getRecipeShowMineralPlateMinLevel() { return data.recipeShowMineralPlateMinLevel; }

    public float getMineralGiftAmountTimeEquivalent() { return data.mineralGiftAmountTimeEquivalent;}

    public float getNoAdsFirstTimeInterval() {
        return data.noAdsFirstTimeInterval;
    }

    public float getNoAdsTimeInterval() {
        return data.noAdsTimeInterval;
    }

    public long getInterstitialTimer() {
        return data.interstitialTimer;
    }

    public long getFirstInterstitialTimer() {
        return data.firstInterstitialTimer;
    }

    public boolean isInterstitialEnabled() {
        return data.interstitialEnabled;
    }

    public Map <Long, Gift> getMapChests() {
        return data.mapChests;
    }

    public long getRemoversAmount() {
        return data.removersAmount;
    }

    public long getRemoversPrice() {
        return data.removersPrice;
    }

    public TeleportData getTeleportData() {
        return data.teleportData;
    }

    /**
     * Built lazily by getFortuneOutcomesData and then reused; it stays null while the
     * configuration has no fortune wheel outcomes.
     */
    private List<Map<String, Object>> unmodifiableFortuneWheelOutcomes;
    public List<Map<String, Object>> getFortuneOutcomesData() {
        // When the source list is absent, this returns null and the check runs again on the next
        // call. Otherwise it collects the outer list into a new list and wraps each map in a
        // read-only view. Callers then cannot change entries through the result, though the
        // wrapped maps are still the parsed ones.
        if (unmodifiableFortuneWheelOutcomes == null && collections.fortuneWheelOutcomes != null)
            unmodifiableFortuneWheelOutcomes =
                    Collections.unmodifiableList(
                            Stream.of(collections.fortuneWheelOutcomes)
                                    .map(map -> Collections.unmodifiableMap(map))
                                    .collect(Collectors.toList()));

        return unmodifiableFortuneWheelOutcomes;
    }

    /**
     * Unlike the fortune outcomes, this builds a new read-only list on every call, with no caching
     * and no null check on the source list.
     */
    public List<Map<String, Object>> getRocketOutcomesData() {
       return Collections.unmodifiableList(
               Stream.of(collections.rocketRouleteOutcomes).
                       map(map -> Collections.unmodifiableMap(map)).
                       collect(Collectors.toList())
       );
    }

    public FriendsData getLeagueData() {
        return data.league;
    }

    public ChestCommonData getChestCommonData() { return data.chestCommonData; }

    public String getIosMtgUrl() {
        return data.iosMtgUrl;
    }

    public String getLeaderboardId() {
        return data.leaderboardId;
    }

    public BBNumber getNicknameChangeCost() {
        return data.nicknameChangeCost;
    }

    public EastersData getEastersData() {
        return data.eastersData;
    }

    public float getInappTax() {
        return data.inappTax;
    }

    public boolean isFbPurchaseTrackingEnabled() {
        return data.fbPurchaseTracking;
    }

    public boolean isFbAutoTrackingEnabled() {
        return data.fbAutoTracking;
    }

    public ARData getARData() {
        return data.arData;
    }

    public ABData getABData() { return data.ab; }

    public SubscriptionData getSubscriptionData(){
        return data.subscription;
    }

    /**
     * Same platform split as the apps URL above: iOS reads the iOS value, all other platforms the
     * Android one.
     */
    public String getPrivacyPolicyUrl() { return (Gdx.app.getType() == Application.ApplicationType.iOS)
            ? data.privacyPolicyIos : data.privacyPolicyAnd; }

    public String getAboutSubscriptionUrl() { return (Gdx.app.getType() == Application.ApplicationType.iOS)
            ? data.aboutSubscriptionIos : data.aboutSubscriptionAnd; }

    public double getTrackId() { return data.trackid; }

    public double getTrackNumber() { return data.trackNumber; }

    public GoldenEraData getGoldenEraData() { return data.goldenEraData; }

    public double getBitOffset() { return data.bitOffset; }

    public GameAnalyticsData getGameAnalyticsData() { return data.gameAnalyticsData; }

    public AppRatingData getAppRatingData() { return data.appRatingData; }

    public VisualParams getVisualParams() { return data.visualParams; }

    public MoneyBoxData getMoneyBoxData() { return data.moneyBoxData; }

    public int getClickableCurrencyBufferSize() { return data.clickableCurrencyBufferSize; }

    public RecipeDiscountData getRecipeDiscountData() { return data.recipeDiscountData; }

    public double getDecreaseCoeff() { return data.decreaseCoeff; }

    public int getPartedMineralsTipSellKm() { return data.partedMineralsTipSellKm; }

    public BBNumber getMinMineralBuyPrice() { return data.minMineralBuyPrice; }

    public StoreShopSettings getStoreShopSettings() { return data.storeShopSettings; }

    public boolean isSocialsEnabled() { return data.socialsEnabled; }

    public int getPlayerActivityLength() { return data.playerActivityLength; }

    public PetSettings getPetSettings() { return data.petSettings; }

    public double getCloseType() { return data.closeType; }

    public GdprConfiguration getGdrpConfiguration() { return data.gdprConfiguration; }

    public Gift getBattleWinGift() {
        return data.battleWinGift;
    }

    public Gift getBattleTieGift() {
        return data.battleTieGift;
    }

    public Gift getBattleLoseGift() {
        return data.battleLoseGift;
    }

    public int getQuestShopItemId() { return data.questShopItemId; }

    public double getDayOffset() { return data.dayOffset; }

    public StarsModuleData getStarsModuleData() { return data.starsModuleData; }

    public QuestModuleData getQuestModuleData() { return data.questModuleData; }

    public Map<PurchaserInfo.Kind, PurchaserConfig> getPurchaserConfiguration() {
        return data.purchaserConfigMap;
    }

    public BBNumber getPetPartExchangeCrystals() { return data.petPartExchangeCrystals; }

    public Map<PetPartQuality, Integer> getPetPartExchangeNeed () { return data.petPartExchangeNeed; }

    public Map<PetPartQuality, Integer> getPetPartExchangeGet () { return data.petPartExchangeGet; }

    public Map<PetPartQuality, Integer> getPetPartExchangeSlots() { return data.petPartExchangeSlots; }

    /**
     * Collection getters return the parsed lists of the collections section directly; initialise
     * passes several of them to the factories, so callers and factories share the same objects.
     */
    public Iterable<PartData> getPartDataCollection() {
        return collections.partsData;
    }

    public Iterable<RecipeData> getRecipeDataCollection() {
        return collections.recipesData;
    }

    public Iterable<LevelData> getLevelDataCollection() { return collections.levelsData; }

    public Iterable<MineralLicenseData> getMineralLicenseDataCollection() { return collections.mineralLicensesData; }

    public Iterable<MineralData> getMineralDataCollection() {
        return collections.mineralsData;
    }

    public Iterable<ChestData> getChestDataCollection() { return collections.chestsData; }

    public Iterable<EffectData> getEffectDataCollection() { return collections.effectsData; }

    public Iterable<ArtifactData> getArtifactDataCollection() { return collections.artifactsData; }

    public Iterable<MineBooster> getMineBoosterCollection() { return collections.mineBoosters; }

    public Iterable<MineBox> getMineBoxesCollection() { return collections.mineBoxes; }

    /**
     * Unlike most collection getters, this one exposes the List type, so callers can index into
     * it.
     */
    public List<CoinsShopItem> getCoinsShopItemsDataCollection() { return collections.coinsShopItems; }

    public Iterable<ShopItemData> getShopItemsDataCollection() { return collections.shopItemsData; }

    public Iterable<ShopSaleData> getShopSaleDataCollection() { return collections.shopSalesData; }

    public Iterable<TaskData> getAchievementDataCollection() { return collections.achievementsData; }

    public Iterable<GameServicesAchievementData> getGameServicesAchievments() {
        return collections.gameServicesAchievements;
    }

    public Iterable<PetData> getPetsData() { return collections.pets; }

    public Iterable<PetPart> getPetParts() { return collections.petParts; }

    public Iterable<PetChestData> getPetChests() { return collections.petChests; }

    public Map<Integer, BBNumber> getPetPartsGiftValues() {
        return collections.petPartsGiftValues;
    }

    public List<Integer> getExtraPetChestsId() {
        return collections.extraPetChestsId;
    }

    public List<DailyBonus> getDailyBonuses() {
        return collections.dailyBonuses;
    }


    /**
     * Read from the data section, not from the collections section like its neighbours.
     */
    public CollectionsSettings getCollectionSettings() { return data.collectionsSettings; }

    public List<CollectionData> getCollectionsData() { return collections.collectionsData; }

    public Iterable<InventoryCollectionData> getInventoryParts() {
        return collections.inventoryCollectionData;
    }

    public Iterable<InventoryQualityData> getInventoryQualities() {
        return collections.collectionQualities;
    }

    /**
     * Declared last but set when the class is initialised, so it already holds its value whenever
     * initialise logs with it.
     */
    private static final String LOG_TAG = GameConfiguration.class.getSimpleName();
}
