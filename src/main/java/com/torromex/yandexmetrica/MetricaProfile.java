package com.torromex.yandexmetrica;

/**
 * Provides data profile of User
 */
public abstract class MetricaProfile
{

    /**
     * Attribute keys sent with the profile; renaming one starts a new attribute on the server and
     * orphans the old values.
     */
    protected static final String KM = "km";
    protected static final String ENGINE = "engine";
    protected static final String CLAN_NAME = "clanname";
    protected static final String TOWER_HEIGHT = "tower_height";
    protected static final String ADS_VIEW = "ads_view";
    protected static final String REVENUE = "revenue";
    protected static final String TRANSACTIONS = "transactions";
    protected static final String SUBSCRIPTIONS_REVENUE = "subscriptions_revenue";
    protected static final String SUBSCRIPTION = "subscription";
    protected static final String INVITES = "invites";
    protected static final String SOCIAL_FRIENDS = "friends";
    protected static final String BIRTH_VERSION = "birth_version";
    protected static final String FIRST_LAUNCH = "first_launch";
    protected static final String LAST_LAUNCH = "last_launch";
    protected static final String SOURCE = "source";
    protected static final String SOUND = "sound";
    protected static final String CLAN_REQUEST = "clan_requests";
    protected static final String CLAN_MESSAGES = "clan_messages";
    protected static final String TOWER_GAMES = "tower_games";
    protected static final String CRYSTALS_SPENT = "crystals_spent";
    protected static final String CRYSTALS_SPENT_FOR_ARTIFACT = "crystals_spent_for_artifact";
    protected static final String CRYSTALS_SPENT_FOR_TOWER = "crystals_spent_for_tower";
    protected static final String CRYSTALS_SPENT_FOR_CLAN_CREATING = "crystals_spent_for_clan_creating";
    protected static final String CRYSTALS_SPENT_FOR_CLAN_EDITING = "crystals_spent_for_clan_editing";
    protected static final String CRYSTALS_SPENT_FOR_MONSTER_PAYBACK = "crystals_spent_for_monster_payback";
    protected static final String CRYSTALS_SPENT_FOR_FORTUNE_SPIN = "crystals_spent_for_fortune_spin";
    protected static final String CRYSTALS_SPENT_FOR_PART_RECIPE = "crystals_spent_for_part_recipe";
    protected static final String CRYSTALS_SPENT_FOR_MINERAL = "crystals_spent_for_mineral";
    protected static final String CRYSTALS_SPENT_FOR_MINERAL_LICENSE = "crystals_spent_for_mineral_license";
    protected static final String CRYSTALS_SPENT_FOR_TELEPORT = "crystals_spent_for_teleport";
    protected static final String CRYSTALS_SPENT_FOR_PET_CHEST = "crystals_spent_for_pet_chest";
    protected static final String CRYSTALS_SPENT_FOR_GOLD_PACK = "crystals_spent_for_gold_pack";
    protected static final String CRYSTALS_SPENT_FOR_NICK_CHANGE = "crystals_spent_for_nick_change";
    protected static final String CRYSTALS_SPENT_FOR_GIRDER = "crystals_spent_for_girder";
	/**
	 * The add methods below accumulate deltas into counters, so passing a negative value lowers
	 * the server total.
	 */
	protected static final String CRYSTALS_SPENT_IN_ADDITION = "crystals_spent_in_addition";
    /**
     * The name of the User.
     *
     * @param name of User
     */
    public abstract void setName(String name);

    /**
     * Unique identificator for User.
     *
     * @param profileId
     */
    public abstract void setProfileId(String profileId);


    /**
     * Kilometers traveled by the user.
     *
     * @param km - count
     */
    public abstract void setKm(long km);

    /**
     * User engine level
     *
     * @param engine - level
     */
    public abstract void setEngine(int engine);

    /**
     * Clan name that the user belong to.
     *
     * @param clanName
     */
    public abstract void setClanName(String clanName);

    /**
     * User high level tower.
     *
     * @param height
     */
    public abstract void setTowerHeight(long height);

    /**
     * Advertising impressions that occurred to the user. (+1)
     */
    public abstract void addAdsView();

    /**
     * Total user revenue, added to on each purchase.
     *
     * @param revenue
     */
    public abstract void addRevenue(double revenue);

    /**
     * Adds to the amount of user purchases.
     */
    public abstract void addTransactions(int value);



    /**
     * Revenue from user subscriptions.
     */
    public abstract void addSubscriptionsRevenue(double revenue);

    /**
     * Status of subscription : subscribed / un subscribed.
     *
     * @param value
     */
    public abstract void setSubscription(String value);

    /**
     * User invite number to the game.
     */
    public abstract void addInvites(int number);

    /**
     * Social friends amount who play this game.
     *
     * @param number
     */
    public abstract void setSocFriends(int number);

    /**
     * Birth version of App. (only set once when unset)
     *
     * @param version
     */
    public abstract void setBirthVersion(String version);

    /**
     * User first launch application value. (only set once when unset)
     *
     * @param timeOfFirstLaunch
     */
    public abstract void setFirstLaunch(long timeOfFirstLaunch);

    /**
     * User last launch application value.
     *
     * @param timeOfLastLaunch
     */
    public abstract void setLastLaunch(long timeOfLastLaunch);

    /**
     * Building source from which installation was made. (only set once when unset)
     *
     * @param source
     */
    public abstract void setSource(String source);

    /**
     * User clan requests number. (+1)
     */
    public abstract void addClanRequest();

    /**
     * User clan answers number. (+1)
     */
    public abstract void addClanMessage();


    /**
     * Sound capacity.
     *
     * @param isOn
     */
    public abstract void setSound(boolean isOn);

    /**
     * Enables or disables push notification sending for user.
     *
     * @param isEnables
     */
    public abstract void setNotificationsEnabled(boolean isEnables);

    /**
     * Plays tower game.
     */
    public abstract void addTowerGame();


    //category Spent.
    public abstract void addCrystalsSpent(double value);

    //category showcase
    public abstract void addCrystalsSpentForArtifact(double value);
    /**
     * Each per-category counter is separate from the overall crystals-spent counter; a caller
     * wanting both must call both.
     */
    public abstract void addCrystalsSpentForTower(double value);
    public abstract void addCrystalsSpentForClanCreating(double value);
    public abstract void addCrystalsSpentForClanEditing(double value);

    //category Shop
    public abstract void addCrystalsSpentForMonsterPayback(double value);
    public abstract void addCrystalsSpentForFortuneSpin(double value);
    public abstract void addCrystalsSpentForPartRecipe(double value);
    public abstract void addCrystalsSpentForMineral(double value);
    public abstract void addCrystalsSpentForMineralLicense(double value);
    public abstract void addCrystalsSpentForTeleport(double value);
    public abstract void addCrystalsSpentForPetChest(double value);

    //category MacropayShop
	public abstract void addCrystalsSpentForGoldPack(double value);
	public abstract void addCrystalsSpentForNickChange(double value);
	public abstract void addCrystalsSpentForGirder(double value);

	//category other
	public abstract void addCrystalsSpentInAddition(double value);


	//Sends the collected data to the server profile.
    public abstract void apply();
}
