/*
 * Collects user-profile attribute changes in one pending Yandex Metrica UserProfile builder and
 * sends them as a batch. Each setter or adder applies one attribute update to that shared builder.
 * Set-style methods overwrite a value and add-style methods apply a counter delta, while birth
 * version, first launch and source are written only when the profile has no value yet. Nothing is
 * reported until apply() builds the profile, reports it and swaps in a fresh builder, so updates
 * made between two apply() calls travel together. setProfileId is the exception: it goes straight
 * to YandexMetrica rather than into the builder.
 */
package com.torromex.yandexmetrica;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

/**
 * Provides data profile of User
 */
public class MetricaProfileAndroid extends MetricaProfile
{
	/**
	 * Pending batch of attribute updates; apply() replaces it with an empty builder, so it only
	 * holds updates made since the last report.
	 */
	private UserProfile.Builder profileBuilder;

    /**
     * Package-private, so instances are created from within this package; each instance starts
     * with an empty builder.
     */
    MetricaProfileAndroid()
    {
		profileBuilder = UserProfile.newBuilder();
	}
	
	@Override
	public void setName(String name)
	{
		profileBuilder.apply(Attribute.name().withValue(name));
	}
	
	@Override
	public void setProfileId(String profileId)
	{
		// Not queued in the builder, so this is not part of the batch that apply() sends and needs
		// no apply() call.
		YandexMetrica.setUserProfileID(profileId);
	}
	
	@Override
	public void setKm(long value)
	{
		// customNumber replaces the stored value, unlike the customCounter attributes further
		// down, which add to it.
		profileBuilder.apply(Attribute.customNumber(KM).withValue(value));
	}
	
	@Override
	public void setEngine(int value)
	{
		profileBuilder.apply(Attribute.customNumber(ENGINE).withValue(value));
	}
	
	@Override
	public void setClanName(String value)
	{
		profileBuilder.apply(Attribute.customString(CLAN_NAME).withValue(value));
	}
	
	@Override
	public void setTowerHeight(long value)
	{
		profileBuilder.apply(Attribute.customNumber(TOWER_HEIGHT).withValue(value));
	}
	
	@Override
	public void addAdsView()
	{
		// Counters take a delta rather than a total, so each call adds one view instead of setting
		// a count.
		profileBuilder.apply(Attribute.customCounter(ADS_VIEW).withDelta(1));
	}
	
	@Override
	public void addRevenue(double value)
	{
		// The argument is the amount to add, e.g. addRevenue(4.99) raises the stored revenue by
		// 4.99 rather than setting it to 4.99.
		profileBuilder.apply(Attribute.customCounter(REVENUE).withDelta(value));
	}
	
	@Override
	public void addTransactions(int value)
	{
		profileBuilder.apply(Attribute.customCounter(TRANSACTIONS).withDelta(value));
	}

	@Override
	public void addSubscriptionsRevenue(double value)
	{
		profileBuilder.apply(Attribute.customCounter(SUBSCRIPTIONS_REVENUE).withDelta(value));
	}
	
	@Override
	public void setSubscription( String value )
	{
		profileBuilder.apply(Attribute.customString(SUBSCRIPTION).withValue(value));
	}
	
	@Override
	public void addInvites(int number)
	{
		profileBuilder.apply(Attribute.customCounter(INVITES).withDelta(number));
	}
	
	@Override
	public void setSocFriends(int number)
	{
		profileBuilder.apply(Attribute.customNumber(SOCIAL_FRIENDS).withValue(number));
	}
	
	@Override
	public void setBirthVersion(String birthValue)
	{
		// withValueIfUndefined keeps whatever version the profile got first; later calls with a
		// different version leave it unchanged.
		profileBuilder.apply(Attribute.customString(BIRTH_VERSION).withValueIfUndefined(birthValue));
	}
	
	@Override
	public void setFirstLaunch(long firstLaunch)
	{
		// Like the birth version, only the earliest reported timestamp sticks, while setLastLaunch
		// overwrites on every call.
		profileBuilder.apply(Attribute.customNumber(FIRST_LAUNCH).withValueIfUndefined(firstLaunch));
	}
	
	@Override
	public void setLastLaunch(long lastLaunch)
	{
		profileBuilder.apply(Attribute.customNumber(LAST_LAUNCH).withValue(lastLaunch));
	}
	
	@Override
	public void setSource(String birthValue)
	{
		profileBuilder.apply(Attribute.customString(SOURCE).withValueIfUndefined(birthValue));
	}
	
	@Override
	public void addClanRequest()
	{
		profileBuilder.apply(Attribute.customCounter(CLAN_REQUEST).withDelta(1));
	}
	
	@Override
	public void addClanMessage()
	{
		profileBuilder.apply(Attribute.customCounter(CLAN_MESSAGES).withDelta(1));
	}
	
	@Override
	public void setSound(boolean value)
	{
		profileBuilder.apply( Attribute.customBoolean( SOUND ).withValue( value ) );
	}
	
	@Override
	public void setNotificationsEnabled(boolean isEnables)
	{
		// Uses the predefined notifications attribute, not a custom key from MetricaProfile.
		profileBuilder.apply( Attribute.notificationsEnabled().withValue( isEnables ) );
	}

	@Override
    public void addTowerGame()
    {
        profileBuilder.apply(Attribute.customCounter(TOWER_GAMES).withDelta(1));
    }

    @Override
    public void addCrystalsSpent(double value)
    {
        // A separate counter from the per-purpose ones below; the per-purpose adders do not touch
        // it, so callers that want both totals must update both.
        profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT).withDelta(value));
    }

    @Override
    public void addCrystalsSpentForArtifact(double value)
    {
        profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_ARTIFACT).withDelta(value));
    }

    @Override
    public void addCrystalsSpentForTower(double value)
    {
        profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_TOWER).withDelta(value));
    }

    @Override
    public void addCrystalsSpentForClanCreating(double value)
    {
        profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_CLAN_CREATING).withDelta(value));
    }

    @Override
    public void addCrystalsSpentForClanEditing(double value)
    {
        profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_CLAN_EDITING).withDelta(value));
    }

    @Override
    public void addCrystalsSpentForMonsterPayback(double value)
    {
        profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_MONSTER_PAYBACK).withDelta(value));
    }

    @Override
    public void addCrystalsSpentForFortuneSpin(double value)
    {
        profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_FORTUNE_SPIN).withDelta(value));
    }

    @Override
    public void addCrystalsSpentForPartRecipe(double value)
    {
        profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_PART_RECIPE).withDelta(value));
    }

    @Override
    public void addCrystalsSpentForMineral(double value)
    {
        profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_MINERAL).withDelta(value));
    }

    @Override
    public void addCrystalsSpentForMineralLicense(double value)
    {
        profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_MINERAL_LICENSE).withDelta(value));
    }

    @Override
    public void addCrystalsSpentForTeleport(double value)
    {
        profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_TELEPORT).withDelta(value));
    }

    @Override
    public void addCrystalsSpentForPetChest(double value)
    {
        profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_PET_CHEST).withDelta(value));
    }

    @Override
	public void addCrystalsSpentForGoldPack(double value)
	{
		profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_GOLD_PACK).withDelta(value));
	}

	@Override
	public void addCrystalsSpentForNickChange(double value)
	{
		profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_NICK_CHANGE).withDelta(value));
	}

	@Override
	public void addCrystalsSpentForGirder(double value)
	{
		profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_FOR_GIRDER).withDelta(value));
	}

	@Override
	public void addCrystalsSpentInAddition(double value)
	{
		profileBuilder.apply(Attribute.customCounter(CRYSTALS_SPENT_IN_ADDITION).withDelta(value));
	}

    @Override
	public void apply()
	{
		// Building does not clear the builder, so without the reset on the next line the same
		// counter deltas would be sent again on the next apply().
		YandexMetrica.reportUserProfile(profileBuilder.build());
		profileBuilder = UserProfile.newBuilder();
	}
}
