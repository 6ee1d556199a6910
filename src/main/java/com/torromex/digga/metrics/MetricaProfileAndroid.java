/*
 * Collects user profile attribute changes for the YandexMetrica analytics library into one pending
 * UserProfile.Builder and sends them as a batch. Each setter or add method applies one attribute
 * update to that builder. Plain numbers, strings and booleans overwrite the stored value, counters
 * add a delta, and birth_version, first_launch and source are set only if the profile has no value
 * yet. Nothing is sent until apply() reports the built profile and swaps in an empty builder, so
 * callers make their changes and then call apply(). setProfileId is the exception: it calls the
 * library directly at once.
 */
package com.torromex.digga.metrics;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

public class MetricaProfileAndroid extends MetricaProfile {
    /**
     * Holds the updates made since the last apply(). It is replaced rather than cleared after each
     * report, so it is non-null from construction on.
     */
    private UserProfile.Builder profileBuilder;

    /**
     * Package-private, so instances come from this package, such as the one YandexMetricaAndroid
     * creates and exposes through getProfile().
     */
    MetricaProfileAndroid() {
        profileBuilder = UserProfile.newBuilder();
    }

    @Override
    public void setName(String name) {
        profileBuilder.apply(Attribute.name().withValue(name));
    }

    @Override
    public void setProfileId(String id) {
        // Takes effect through the library immediately rather than through profileBuilder, so it
        // does not wait for apply().
        YandexMetrica.setUserProfileID(id);
    }

    @Override
    public void setKm(long km) {
        // customNumber stores a double, so the long is widened, and values above 2^53 lose
        // precision.
        profileBuilder.apply(Attribute.customNumber("km").withValue(km));
    }

    @Override
    public void setEngine(int engine) {
        profileBuilder.apply(Attribute.customNumber("engine").withValue(engine));
    }

    @Override
    public void setClanName(String clanName) {
        profileBuilder.apply(Attribute.customString("clanname").withValue(clanName));
    }

    @Override
    public void setTowerHeight(long towerHeight) {
        profileBuilder.apply(Attribute.customNumber("tower_height").withValue(towerHeight));
    }

    @Override
    public void addAdsView() {
        // Counter attributes add the delta to the stored total instead of replacing it, so each
        // call adds one view once reported.
        profileBuilder.apply(Attribute.customCounter("ads_view").withDelta(1));
    }

    @Override
    public void addRevenue(double revenue) {
        profileBuilder.apply(Attribute.customCounter("revenue").withDelta(revenue));
    }

    @Override
    public void addTransactions(int transactions) {
        profileBuilder.apply(Attribute.customCounter("transactions").withDelta(transactions));
    }

    @Override
    public void addSubscriptionsRevenue(double subscriptionRevenue) {
        profileBuilder.apply(Attribute.customCounter("subscriptions_revenue").withDelta(subscriptionRevenue));
    }

    @Override
    public void setSubscription(String subscriptionType) {
        profileBuilder.apply(Attribute.customString("subscription").withValue(subscriptionType));
    }

    @Override
    public void addInvites(int invites) {
        profileBuilder.apply(Attribute.customCounter("invites").withDelta(invites));
    }

    @Override
    public void setSocFriends(int friends) {
        profileBuilder.apply(Attribute.customNumber("friends").withValue(friends));
    }

    @Override
    public void setBirthVersion(String birthVersion) {
        // withValueIfUndefined keeps the first value the profile received, so later calls with
        // another version leave it unchanged.
        profileBuilder.apply(Attribute.customString("birth_version").withValueIfUndefined(birthVersion));
    }

    @Override
    public void setFirstLaunch(long firstLaunch) {
        // Set only once, like birth_version, so repeated launches do not move it.
        profileBuilder.apply(Attribute.customNumber("first_launch").withValueIfUndefined(firstLaunch));
    }

    @Override
    public void setLastLaunch(long lastLaunch) {
        // Unlike first_launch this overwrites on every report, so the pair holds the first and the
        // latest launch times.
        profileBuilder.apply(Attribute.customNumber("last_launch").withValue(lastLaunch));
    }

    @Override
    public void setSource(String source) {
        profileBuilder.apply(Attribute.customString("source").withValueIfUndefined(source));
    }

    @Override
    public void addClanRequest() {
        profileBuilder.apply(Attribute.customCounter("clan_requests").withDelta(1));
    }

    @Override
    public void addClanMessage() {
        profileBuilder.apply(Attribute.customCounter("clan_messages").withDelta(1));
    }

    @Override
    public void setSound(boolean isOn) {
        profileBuilder.apply(Attribute.customBoolean("sound").withValue(isOn));
    }

    @Override
    public void setNotificationsEnabled(boolean notificationsEnabled) {
        // Uses the library's predefined notifications attribute rather than a custom key.
        profileBuilder.apply(Attribute.notificationsEnabled().withValue(notificationsEnabled));
    }

    @Override
    public void addTowerGame() {
        profileBuilder.apply(Attribute.customCounter("tower_games").withDelta(1));
    }

    @Override
    public void addCrystalsSpent(double spent) {
        // Each crystal counter takes a double delta under its own key. For example,
        // addCrystalsSpent(50) plus addCrystalsSpentForTower(50) raises both crystals_spent and
        // crystals_spent_for_tower by 50 after apply(), because neither key is derived from the
        // other.
        profileBuilder.apply(Attribute.customCounter("crystals_spent").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForArtifact(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_artifact").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForTower(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_tower").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForClanCreating(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_clan_creating").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForClanEditing(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_clan_editing").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForMonsterPayback(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_monster_payback").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForFortuneSpin(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_fortune_spin").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForPartRecipe(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_part_recipe").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForMineral(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_mineral").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForMineralLicense(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_mineral_license").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForTeleport(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_teleport").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForPetChest(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_pet_chest").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForGoldPack(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_gold_pack").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForNickChange(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_nick_change").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForGirder(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_girder").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentInAddition(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_in_addition").withDelta(spent));
    }

    @Override
    public void addCrystalsSpentForPartExchange(double spent) {
        profileBuilder.apply(Attribute.customCounter("crystals_spent_for_pet_part_exchange").withDelta(spent));
    }

    @Override
    public void apply() {
        // Sends everything applied since the previous call as one profile update.
        YandexMetrica.reportUserProfile(profileBuilder.build());
        // A fresh builder keeps already sent updates from going out again; reusing the old one
        // would make a second apply() add every counter delta a second time.
        profileBuilder = UserProfile.newBuilder();
    }
}
