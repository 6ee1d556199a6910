/*
 * Defines an alert value made of three parts: a kind from the nested Kind enum, a queue type from
 * AlertManager, and an optional read-only map of extra data. The constructor takes a snapshot of
 * the caller's map, and all three fields are final. isUnique first checks the kind's numeric
 * identifier against a threshold and then checks a short list of named kinds. It reads only kind,
 * so two alerts of the same kind always give the same answer.
 */
package com.torromex.digga.model.alerts.entities;

import com.torromex.digga.model.alerts.AlertManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Presentable object that can be submitted to alert queue
 */

public class Alert {
    /**
     * Each constant carries an explicit identifier rather than relying on ordinal(), and isUnique
     * compares these numbers. The identifier chosen for a new kind therefore decides its
     * uniqueness: any value of 120 or more makes it unique without touching the switch.
     */
    public enum Kind {
        Unknown(0),
        Chest(1),
        RecipeCrafted(4),
        UpdateDiggerPart(5),
        PushEnable(6),
        OfflineBonus(7),
        LuckyBonus(8),
        GirderStart(9),
        GirderEnd(10),
        Monster(11),
        NoGold(12),
        FortuneWheel(13),
        FortuneWheelResult(14),
        CrystalShop(15),
        Gomes(16),
        RateApp(17),
        MineralConverter(18),
        MineralConverterResult(19),
        VKConnect(20),
        GiftRequest(21),
        OfferSystemReward(23),
        NoAdsReward(24),
        Clan(25),
        Statistic(27),
        GameAchievements(28),
        Referal(29),
        Crystals(30),
        Tower(31),
        ImportantCoins(32),
        ImportantCrystals(33),
        FriendTower(34),
        Spinner(36),
        Subscription(37),
        FrontierReward(38),
        ChestDiscount(39),
        MoneyBoxAppearance(40),
        MoneyBoxFull(41),
        NewMoneyBox(42),
        UnlimitMoneyBox(43),
        MoneyBoxLost(44),
        MoneyBoxReward(45),
        MoneyBoxLastChance(46),

        SubscriptionFeatureBooster(47),
        SubscriptionFeatureInteractiveBooster(56),
        SubscriptionFeatureAntiMonster(48),
        SubscriptionFeatureAdsDisabler(49),
        SubscriptionFeatureResourceTap(50),

        PetPartFromChest(51),
        PetChestContent(52),
        PetMineralChooser(53),
        PetCrafted(54),
        PetChest(55),
        GoldenEraWelcome(56),
        QuestComplete(57),
        Gift(58),
        MineBox(59),
        DailyBonusTable(60),
        DailyBonus(61),
        PetExchange(62),
        Offer(63),
        GiftContent(64),
        Teleportation(65),

        /*
        Tutorial
         */
        TutorialEnginesClose(118),
        /**
         * TutorialEnginesClose (118) and TutorialCheckpoints (119) are below the TutorialWelcome
         * threshold of 120, so isUnique returns false for both.
         */
        TutorialCheckpoints(119),
        TutorialWelcome(120),
        TutorialEnergy(121),
        TutorialWarehouseOpen(122),
        TutorialWarehouseSell(123),
        TutorialLevelingOpen(124),
        TutorialEnginesOpen(125),
        TutorialEnginesBuy(126),
        TutorialEnginesCraft(127),
        TutorialEnginesInstall(128),
        TutorialArtifactsOpen(129),
        TutorialMineBooster(130),
        TutorialPetsWelcome(131),
        TutorialPetsOpen(132),
        TutorialComplete(133),
        TutorialTeleportCompleted(134),

        AlertRocketStart(135),
        AlertRocketRoulette(136),
        AlertPermanentArtifact(137),
        AlertTemporalArtifact(138),

        QuestReplace(139),
        ChestInfo(140),
        FoundCollectionItem(141),
        CollectionCompleted(142),
        AddCollectionItem(143),
        TutorialPushes(144),

        SpeedInfo(145),
        RouletteUnlocked(146),
        OpenExchange(147),
        TutorialQuestNext(148),
        InstantGift(149),

        AlertCheckpoints(150),
        
        BuyMTGRemovers(151),
        FreeMTGRemovers(152),


        /**
         * Settings is 200, above the threshold, so isUnique returns true for it.
         */
        Settings(200);

        private int identifier;

        public int getIdentifier() {
            return identifier;
        }

        Kind(int identifier) {
            this.identifier = identifier;
        }
    }

    final public Alert.Kind kind;
    final public AlertManager.QueueType queueType;
    final public Map<String, Object> alertInfo;

    /**
     * Copies alertInfo into a new HashMap and wraps it as unmodifiable. Later edits to the
     * caller's map do not reach this alert, and put or remove on alertInfo throws
     * UnsupportedOperationException. The copy is shallow, so mutable values stay shared. A null
     * map stays null, so readers must check for it.
     */
    public Alert(Alert.Kind kind, AlertManager.QueueType queueType, Map<String, Object> alertInfo) {
        this.kind = kind;
        this.queueType = queueType;
        this.alertInfo = alertInfo == null ? null : Collections.unmodifiableMap(new HashMap<String, Object>( alertInfo ));
    }

    /**
     * Example: Chest (1) is below 120 and not in the switch, so the result is false. Monster (11)
     * is caught by the switch, so true. TutorialWelcome (120) passes the first check, so true.
     */
    public boolean isUnique() {
        // Tutorial alerts and everything after them are unique
        if( this.kind.getIdentifier() >= Kind.TutorialWelcome.getIdentifier() )
            return true;

        switch ( kind ) {
            case PushEnable:
            case OfflineBonus:
            case LuckyBonus:
            case Monster:
                return true;
        }

        return false;
    }
}
