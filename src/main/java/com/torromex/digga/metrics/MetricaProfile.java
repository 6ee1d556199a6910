package com.torromex.digga.metrics;

/**
 * The set of player profile attributes. Setters hold current values and add methods hold
 * increments, which are sent together by apply.
 */
public abstract class MetricaProfile {

    /**
     * Shared attribute names that subclasses use as keys.
     */
    protected static final String CLAN_NAME = "clanname";
    protected static final String FIRST_LAUNCH = "first_launch";
    protected static final String LAST_LAUNCH = "last_launch";
    protected static final String KM = "km";
    protected static final String ENGINE = "engine";
    protected static final String SOCIAL_FRIENDS = "friends";
    protected static final String SOURCE = "source";
    protected static final String SOUND = "sound";
    protected static final String BIRTH_VERSION = "birth_version";
    protected static final String TRANSACTIONS = "transactions";
    protected static final String TOWER_GAMES = "tower_games";
    protected static final String REVENUE = "revenue";
    protected static final String CRYSTALS_SPENT = "crystals_spent";
    protected static final String TOWER_HEIGHT = "tower_height";
    protected static final String CRYSTALS_SPENT_FOR_TOWER = "crystals_spent_for_tower";
    protected static final String CRYSTALS_SPENT_FOR_MONSTER_PAYBACK = "crystals_spent_for_monster_payback";
    protected static final String CRYSTALS_SPENT_FOR_FORTUNE_SPIN = "crystals_spent_for_fortune_spin";
    protected static final String CRYSTALS_SPENT_FOR_NICK_CHANGE = "crystals_spent_for_nick_change";
    protected static final String CRYSTALS_SPENT_FOR_CLAN_CREATING = "crystals_spent_for_clan_creating";
    protected static final String CRYSTALS_SPENT_FOR_CLAN_EDITING = "crystals_spent_for_clan_editing";
    protected static final String CRYSTALS_SPENT_FOR_MINERAL = "crystals_spent_for_mineral";
    protected static final String CRYSTALS_SPENT_FOR_TELEPORT = "crystals_spent_for_teleport";
    protected static final String CRYSTALS_SPENT_FOR_GOLD_PACK = "crystals_spent_for_gold_pack";
    protected static final String CRYSTALS_SPENT_FOR_GIRDER = "crystals_spent_for_girder";
    protected static final String CRYSTALS_SPENT_FOR_PART_RECIPE = "crystals_spent_for_part_recipe";
    protected static final String CRYSTALS_SPENT_FOR_ARTIFACT = "crystals_spent_for_artifact";
    protected static final String CRYSTALS_SPENT_FOR_MINERAL_LICENSE = "crystals_spent_for_mineral_license";
    protected static final String CRYSTALS_SPENT_FOR_PET_CHEST = "crystals_spent_for_pet_chest";
    protected static final String CRYSTALS_SPENT_IN_ADDITION = "crystals_spent_in_addition";
    /**
     * The key keeps its "pet_part" wording even though the method is named
     * addCrystalsSpentForPartExchange.
     */
    protected static final String CRYSTALS_SPENT_FOR_PET_PART_EXCHANGE = "crystals_spent_for_pet_part_exchange";
    protected static final String INVITES = "invites";
    protected static final String CLAN_REQUEST = "clan_requests";
    protected static final String CLAN_MESSAGES = "clan_messages";
    protected static final String ADS_VIEW = "ads_view";
    protected static final String SUBSCRIPTION = "subscription";
    protected static final String SUBSCRIPTIONS_REVENUE = "subscriptions_revenue";

    /**
     * Задать имя игрока
     * @param name имя игрока
     */
    public abstract void setName(String name);
    /**
     * Задать имя клана в котором состоит игрок
     * @param name имя клана
     */
    public abstract void setClanName(String name);
    /**
     * Задать id игрока
     * @param id
     */
    public abstract void setProfileId(String id);
    /**
     * Задать дату последнего запуска игры
     * @param lastLaunchTime
     */
    public abstract void setLastLaunch(long lastLaunchTime);
    /**
     * Задать дату первого запуска игры
     * @param firstLaunchTime
     */
    public abstract void setFirstLaunch(long firstLaunchTime);
    /**
     * Задать километраж
     * @param km
     */
    public abstract void setKm(long km);
    /**
     * Задать текущий уровень двигателя
     * @param currentEngineType
     */
    public abstract void setEngine(int currentEngineType);
    /**
     * Задать текущее количество друзей в соцсети
     * @param totalSocialFriends
     */
    public abstract void setSocFriends(int totalSocialFriends);
    /**
     * Задать источник начального запуска игры
     * @param source
     */
    public abstract void setSource(String source);
    /**
     * Задать состояние звуков в игре
     * @param sound
     */
    public abstract void setSound(boolean sound);
    /**
     * Задать состояние оповещений в игре
     * @param on
     */
    public abstract void setNotificationsEnabled(boolean on);
    /**
     * Задать версию игры на момент ее начала
     * @param currentVersionName
     */
    public abstract void setBirthVersion(String currentVersionName);
    /**
     * Задать текущее количество транзакций
     * @param addedCount - инкремент
     */
    public abstract void addTransactions(int addedCount);
    /**
     * Задать текущее количество игр в башне
     */
    public abstract void addTowerGame();
    /**
     * Задать current доход
     * @param value - инкремент
     */
    public abstract void addRevenue(double value);
    /**
     * Задать текущее количество потраченых кристалов
     * @param count - инкремент
     */
    public abstract void addCrystalsSpent(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForTower(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForMonsterPayback(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForFortuneSpin(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForNickChange(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForClanCreating(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForClanEditing(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForMineral(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForTeleport(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForGoldPack(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForGirder(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForArtifact(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForMineralLicense(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForPetChest(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForPartRecipe(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentInAddition(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addCrystalsSpentForPartExchange(double count);
    /**
     *
     * @param count - инкремент
     */
    public abstract void addInvites(int count);

    /**
     * Each call counts one clan request.
     */
    public abstract void addClanRequest();

    /**
     * Each call counts one clan message.
     */
    public abstract void addClanMessage();

    /**
     * Each call counts one ad view.
     */
    public abstract void addAdsView();
    /**
     * текущая подписка
     * @param stringToMetrica
     */
    public abstract void setSubscription(String stringToMetrica);
    /**
     * Задать текущую сумму потраченных денег на покупку подписок
     * @param value - инкремент
     */
    public abstract void addSubscriptionsRevenue(double value);

    /**
     * записать в метрику текущие данные (ранее в методах надо было только обновить данные, но не применить)
     */
    public abstract void apply();

    /**
     * Задать текущую высоту в башне
     * @param height
     */
    public abstract void setTowerHeight(long height);
}
