/*
 * Queues UI alerts for the game and tracks which alert is open, keeping one FIFO queue and one
 * current-alert slot for each QueueType. Each show method packs its arguments into a string-keyed
 * map and wraps it with a kind and queue type in an Alert, then hands it to addAlertToQueue. That
 * method drops an alert whose kind is already current or already waiting in the same queue;
 * otherwise it enqueues it and signals subscribers. A subscriber then calls installNextAlert to
 * move the head of a queue into its slot, and discardCurrentAlert to empty the slot, with opened
 * and closed events fired on the way. requestCloseCurrentAlert only publishes a request and leaves
 * the slot alone.
 */
package com.torromex.digga.model.alerts;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.TimeUtils;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.controller.actors.shop.ShopMainController;
import com.torromex.digga.model.alerts.entities.Alert;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.collections.Collection;
import com.torromex.digga.model.collections.InventoryItem;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.boxes.MineBox;
import com.torromex.digga.model.game.entities.chests.Chest;
import com.torromex.digga.model.game.entities.digger.DiggerStatistic;
import com.torromex.digga.model.game.entities.effects.EffectData;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.progression.Quest;
import com.torromex.digga.model.pets.entities.PetPartQuality;
import com.torromex.digga.model.pets.entities.chests.PetChest;
import com.torromex.digga.model.pets.entities.kinds.Pet;
import com.torromex.digga.model.seasonalOffer.Offer;
import com.torromex.digga.model.shop.OfferReward;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonus;
import com.torromex.digga.view.chestSpine.CommonChest;
import com.torromex.fortune.model.FortuneWheelOutcome;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Holds all queue state in memory with no locking, so the show, install and discard calls are
 * expected to come from one thread. The published events are the only way the state reaches a
 * view.
 */
public class AlertManager {
    // CONSTS
    private static final long MIN_INTERVAL_FOR_SUBSCRIPTION = 30 * 1000;


    // FIELDS
    private long lastSubscriptionAlertTime;
    /**
     * Holds the last value published on hasOpenedAlertEvent, so that event fires only when the
     * open state actually changes.
     */
    private boolean alertsStatus;
    /**
     * One pending queue per QueueType, indexed by QueueType.number rather than by ordinal.
     */
    private List<Queue<Alert>> alertQueues;
    /**
     * The alert currently shown for each queue type, using the same index as alertQueues, or null
     * when that slot is empty. Several queue types can each have a current alert at the same time.
     */
    private Alert[] currentAlerts;

    /**
     * Emits a null payload each time an alert is actually enqueued; an alert rejected as a
     * duplicate emits nothing.
     */
    private PublishSubject<Void> addedAlertToQueueEvent;
    /**
     * Carries the queue type whose current alert a subscriber should close; emitting it changes no
     * state here.
     */
    private PublishSubject<QueueType> closeAlertRequestEvent;
    /**
     * Emits the new open state only on a transition, true when the first slot fills and false when
     * all slots are empty.
     */
    private PublishSubject<Boolean> hasOpenedAlertEvent;
    /**
     * Emits the kind of each alert placed into a current slot.
     */
    private PublishSubject<Alert.Kind> alertWithKindOpenedEvent;
    /**
     * Emits the kind of each alert removed from a current slot by discardCurrentAlert.
     */
    private PublishSubject<Alert.Kind> alertWithKindClosedEvent;

    // CONSTRUCTOR
    public AlertManager() {
        // Starts false to match the all-null currentAlerts array.
        alertsStatus = false;

        // The size argument is only a capacity; the list stays empty until the loop below adds the
        // queues.
        alertQueues = new ArrayList<>(QueueType.values().length);
        // Sized by the enum count, so every QueueType.number must fall in 0 to count minus 1.
        currentAlerts = new Alert[QueueType.values().length];

        // PublishSubject delivers only events emitted after a subscriber joins, so subscribers
        // must attach before the first alert is queued or they miss it.
        addedAlertToQueueEvent = PublishSubject.create();
        closeAlertRequestEvent = PublishSubject.create();
        hasOpenedAlertEvent = PublishSubject.create();
        alertWithKindOpenedEvent = PublishSubject.create();
        alertWithKindClosedEvent = PublishSubject.create();

        // Adds one LinkedList per queue type so that getQueue can index any number at once. As a
        // Queue, LinkedList gives FIFO order through add and poll.
        for (int i = 0; i < QueueType.values().length; i++) {
            alertQueues.add(new LinkedList<>());
        }
    }

    // GETTERS/SETTERS
    public Observable<Void> getAddedAlertToQueueEvent() {
        return addedAlertToQueueEvent;
    }

    public Observable<QueueType> getCloseAlertRequestEvent() {
        return closeAlertRequestEvent;
    }

    public Observable<Boolean> getHasOpenedAlertEvent() {
        return hasOpenedAlertEvent;
    }

    public Observable<Alert.Kind> getAlertWithKindOpenedEvent() {
        return alertWithKindOpenedEvent;
    }

    public Observable<Alert.Kind> getAlertWithKindClosedEvent() {
        return alertWithKindClosedEvent;
    }

    //PUBLIC METHODS

    public void NotifyAlertsStatus() {
        // Compares the cached flag with the live slots. Example: the flag is false and
        // installNextAlert fills the Standard slot, so hasOpenAlert is true; the flag flips and
        // true is emitted. A second install into the Shop slot finds them equal and emits nothing.
        if (alertsStatus != hasOpenAlert()) {
            alertsStatus = !alertsStatus;
            hasOpenedAlertEvent.onNext(alertsStatus);
        }
    }

    /**
     * A NoGold alert goes to the Standard queue; crystals, coins and the action are stored as
     * given, with no null checks.
     */
    public void showNoGoldAlert(BBNumber crystals, BBNumber coins, Runnable action) {
        Map<String, Object> userInfo = new HashMap<>();

        userInfo.put(AlertInfo.crystals.key, crystals);
        userInfo.put(AlertInfo.coins.key, coins);
        userInfo.put(AlertInfo.action.key, action);

        Alert alert = new Alert(Alert.Kind.NoGold, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    public void showImportantCoinsAlert(BBNumber coins) {
        // A null amount enqueues nothing.
        if (coins == null) {
            return;
        }

        Map<String, Object> userInfo = new HashMap<>();

        userInfo.put(AlertInfo.coins.key, coins);

        Alert alert = new Alert(Alert.Kind.ImportantCoins, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    public void showRewardAlert(Gift gift, CommonChest.Type chestSpineType) {
        // A null gift enqueues nothing. The alert goes to the Important queue as kind Gift.
        if (gift == null) {
            return;
        }

        Map<String, Object> userInfo = new HashMap<>();

        userInfo.put(AlertInfo.gift.key, gift);
        userInfo.put(AlertInfo.chestSpineType.key, chestSpineType);

        Alert alert = new Alert(Alert.Kind.Gift, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Uses the same Gift kind and Important queue as showRewardAlert, but adds hideButton set to
     * true and an action. Because duplicates are found by kind, this alert is dropped while any
     * Gift alert is current or pending in Important.
     */
    public void showRewardContentAlert(Gift gift, CommonChest.Type chestSpineType, Runnable action) {
        if (gift == null) {
            return;
        }

        Map<String, Object> userInfo = new HashMap<>();

        userInfo.put(AlertInfo.gift.key, gift);
        userInfo.put(AlertInfo.hideButton.key, true);
        userInfo.put(AlertInfo.action.key, action);
        userInfo.put(AlertInfo.chestSpineType.key, chestSpineType);

        Alert alert = new Alert(Alert.Kind.Gift, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Falls back to the GOOD_USUAL chest spine type.
     */
    public void showRewardAlert(Gift gift){
        showRewardAlert(gift, CommonChest.Type.GOOD_USUAL);
    }

    /**
     * Defaults to needAds true, no take function, and the Standard queue.
     */
    public void showChestAlert(Chest chest) {
        showChestAlert(chest, true, null);
    }

    public void showChestAlert(Chest chest, boolean needAds, Function<Void, Boolean> takeFunction) {
        showChestAlert(chest, needAds, takeFunction, QueueType.Standard);
    }

    /**
     * A ChestInfo alert goes to the Important queue and carries only the chest.
     */
    public void showChestInfoAlert(Chest chest) {
        Map<String, Object> userInfo = new HashMap<>();

        userInfo.put(AlertInfo.chest.key, chest);

        Alert alert = new Alert(Alert.Kind.ChestInfo, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Always uses kind Chest on the Important queue. Unlike showChestAlert, it skips the discount
     * branch and stores no needAds or takeFunction entries.
     */
    public void showImportantChestAlert(Chest chest) {
        Map<String, Object> userInfo = new HashMap<>();

        userInfo.put(AlertInfo.chest.key, chest);

        Alert alert = new Alert(Alert.Kind.Chest, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    private void showChestAlert(Chest chest, boolean needAds, Function<Void, Boolean> takeFunction, QueueType queueType) {
        // The chest's discount flag picks the alert kind, so chest and its chest data must be
        // non-null here.
        if (chest.getChestData().isDiscount()) {
            showChestWithDiscount(chest, queueType);
        } else {
            showChestWithGoldAlert(chest, needAds, takeFunction, queueType);
        }
    }

    /**
     * Stores only the chest; needAds and takeFunction from the caller are not carried into a
     * ChestDiscount alert.
     */
    private void showChestWithDiscount(Chest chest, QueueType queueType) {
        Map<String, Object> userInfo = new HashMap<>();

        userInfo.put(AlertInfo.chest.key, chest);

        Alert alert = new Alert(Alert.Kind.ChestDiscount, queueType, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Stores the needAds flag and the take function, which may be null, next to the chest under
     * kind Chest.
     */
    private void showChestWithGoldAlert(Chest chest, boolean needAds, Function<Void, Boolean> takeFunction, QueueType queueType) {
        Map<String, Object> userInfo = new HashMap<>();

        userInfo.put(AlertInfo.chest.key, chest);
        userInfo.put(AlertInfo.needAds.key, needAds);
        userInfo.put(AlertInfo.takeFunction.key, takeFunction);

        Alert alert = new Alert(Alert.Kind.Chest, queueType, userInfo);
        addAlertToQueue(alert);
    }

    public void showCrystalAlert(String title, BBNumber crystals) {
        // Only crystals is checked; a null title is stored as is.
        if (crystals == null) {
            return;
        }

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.title.key, title);
        userInfo.put(AlertInfo.crystals.key, crystals);

        Alert alert = new Alert(Alert.Kind.Crystals, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * The Important counterpart of showCrystalAlert, with its own kind, so both can be pending at
     * once.
     */
    public void showImportantCrystalAlert(BBNumber crystals) {
        if (crystals == null) {
            return;
        }

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.crystals.key, crystals);

        Alert alert = new Alert(Alert.Kind.ImportantCrystals, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    public void showMonsterAlert() {
        // Kinds that carry no data are built with a null userInfo map.
        Alert alert = new Alert(Alert.Kind.Monster, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showGirderStartAlert() {
        Alert alert = new Alert(Alert.Kind.GirderStart, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showGirderEndAlert() {
        Alert alert = new Alert(Alert.Kind.GirderEnd, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showDiggerAlert(List<Part> oldParts, List<Part> parts, DiggerStatistic statistic, boolean sharing) {
        // Adds the game's current kilometer to the current level's dug meters divided by 1000 to
        // give the value passed on as floors.
        double floors = CoreManager.getInstance().getGameManager().getCurrentKilometer() +  CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel().getDiggedMeters() / 1000;
        // Fills in the local player's nick, a null player id and isMy set to true. The platform
        // tower score is cast to long, which drops any fraction.
        showDiggerAlert(CoreManager.getInstance().getGeneralManager().getState().getPlayerNick(), null, floors, (long) MTGPlatform.getInstance().getTowerScore(), true, oldParts, parts, statistic, sharing);
    }

    /**
     * Builds the digger alert for any player, on the Important queue.
     */
    public void showDiggerAlert(String playerNick, String playerId, double floors, long towerScore, boolean isMy, List<Part> oldParts, List<Part> parts, DiggerStatistic statistic, boolean sharing) {
        Map<String, Object> userInfo = new HashMap<>();

        userInfo.put(AlertInfo.diggerOldParts.key, oldParts);
        userInfo.put(AlertInfo.diggerParts.key, parts);
        userInfo.put(AlertInfo.diggerStatistic.key, statistic);
        // Sharing is stored as true only when the caller asks for it and socials are enabled in
        // the game configuration.
        userInfo.put(AlertInfo.diggerSharing.key, sharing && GameConfiguration.getInstance().isSocialsEnabled());
        userInfo.put(AlertInfo.playerId.key, playerId);
        userInfo.put(AlertInfo.nickname.key, playerNick);
        // The isMy argument is stored under the isAndroidUser key.
        userInfo.put(AlertInfo.isAndroidUser.key, isMy);
        // The tower score is stored under the floors key and the floors value under the kilometer
        // key, so the readers of this map must use those keys.
        userInfo.put(AlertInfo.floors.key, towerScore);
        userInfo.put(AlertInfo.kilometer.key, floors);

        Alert alert = new Alert(Alert.Kind.UpdateDiggerPart, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Stores the actor to display under the generic actor key.
     */
    public void showRouletteUnlockedAlert(Actor displayActor) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.actor.key, displayActor);
        Alert alert = new Alert(Alert.Kind.RouletteUnlocked, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    public void showFortuneWheelAlert() {
        Alert alert = new Alert(Alert.Kind.FortuneWheel, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showSpinnerAlert() {
        Alert alert = new Alert(Alert.Kind.Spinner, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    /**
     * Fortune wheel results go to the Important queue with the outcome and the coin amount.
     */
    public void showFortuneWheelResultAlert(FortuneWheelOutcome outcome, BBNumber coins) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.fortuneResultOutcome.key, outcome);
        userInfo.put(AlertInfo.coins.key, coins);
        Alert alert = new Alert(Alert.Kind.FortuneWheelResult, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Crystal shop alerts use their own Shop queue, so they never wait behind Standard or
     * Important alerts.
     */
    public void showCrystalShop(BBNumber crystals, Runnable block) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.crystals.key, crystals);
        userInfo.put(AlertInfo.block.key, block);
        Alert alert = new Alert(Alert.Kind.CrystalShop, QueueType.Shop, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Shares the CrystalShop kind with the other overload. A second call while one is current or
     * pending is dropped, whatever the amounts are.
     */
    public void showCrystalShop(BBNumber crystals, BBNumber coins, Runnable block) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.crystals.key, crystals);
        userInfo.put(AlertInfo.coins.key, coins);
        userInfo.put(AlertInfo.block.key, block);
        Alert alert = new Alert(Alert.Kind.CrystalShop, QueueType.Shop, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * The manual flag is passed on in the map.
     */
    public void showAppRateAlert(boolean manual) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.manual.key, manual);
        Alert alert = new Alert(Alert.Kind.RateApp, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Tutorial kinds use the dedicated Tutorial queue, which has its own current slot.
     */
    public void showWelcomeTutorialAlert() {
        Alert alert = new Alert(Alert.Kind.TutorialWelcome, QueueType.Tutorial, null);
        addAlertToQueue(alert);
    }

    public void showEnergyTutorialAlert() {
        Alert alert = new Alert(Alert.Kind.TutorialEnergy, QueueType.Tutorial, null);
        addAlertToQueue(alert);
    }

    public void showWarehouseOpenTutorialAlert() {
        Alert alert = new Alert(Alert.Kind.TutorialWarehouseOpen, QueueType.Tutorial, null);
        addAlertToQueue(alert);
    }

    public void showWarehouseSellTutorialAlert(Actor tutorialActor) {
        // If a tutorial alert is showing, this asks subscribers to close it before the sell step
        // is queued. The request only publishes an event, so the slot stays filled until a
        // subscriber calls discardCurrentAlert. Until then, a current alert of this same kind
        // still causes the new one to be dropped.
        if (getCurrentAlert(QueueType.Tutorial) != null) {
            requestCloseCurrentAlert(QueueType.Tutorial);
        }
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.tutorialActor.key, tutorialActor);
        Alert alert = new Alert(Alert.Kind.TutorialWarehouseSell, QueueType.Tutorial, userInfo);
        addAlertToQueue(alert);
    }

    public void showLevelingOpenTutorialAlert() {
        Alert alert = new Alert(Alert.Kind.TutorialLevelingOpen, QueueType.Tutorial, null);
        addAlertToQueue(alert);
    }

    /**
     * The engine tutorial steps each carry the actor to highlight under the tutorialActor key, and
     * each has its own kind, so all of them can wait in the Tutorial queue together.
     */
    public void showEnginesOpenTutorialAlert(Actor tutorialActor) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.tutorialActor.key, tutorialActor);
        Alert alert = new Alert(Alert.Kind.TutorialEnginesOpen, QueueType.Tutorial, userInfo);
        addAlertToQueue(alert);
    }

    public void showEnginesBuyTutorialAlert(Actor tutorialActor) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.tutorialActor.key, tutorialActor);
        Alert alert = new Alert(Alert.Kind.TutorialEnginesBuy, QueueType.Tutorial, userInfo);
        addAlertToQueue(alert);
    }

    public void showEnginesCraftTutorialAlert(Actor tutorialActor) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.tutorialActor.key, tutorialActor);
        Alert alert = new Alert(Alert.Kind.TutorialEnginesCraft, QueueType.Tutorial, userInfo);
        addAlertToQueue(alert);
    }

    public void showEnginesInstallTutorialAlert(Actor tutorialActor) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.tutorialActor.key, tutorialActor);
        Alert alert = new Alert(Alert.Kind.TutorialEnginesInstall, QueueType.Tutorial, userInfo);
        addAlertToQueue(alert);
    }

    public void showEnginesCloseTutorialAlert(Actor tutorialActor) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.tutorialActor.key, tutorialActor);
        Alert alert = new Alert(Alert.Kind.TutorialEnginesClose, QueueType.Tutorial, userInfo);
        addAlertToQueue(alert);
    }

    public void showArtifactsOpenTutorialAlert() {
        Alert alert = new Alert(Alert.Kind.TutorialArtifactsOpen, QueueType.Tutorial, null);
        addAlertToQueue(alert);
    }

    /**
     * The completion callback is stored under the generic block key.
     */
    public void showTutorialMineBoostersAlert(Runnable tutorialComplete) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.block.key, tutorialComplete);
        Alert alert = new Alert(Alert.Kind.TutorialMineBooster, QueueType.Tutorial, userInfo);
        addAlertToQueue(alert);
    }

    public void showTutorialPushesAlert(Runnable tutorialComplete) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.block.key, tutorialComplete);
        Alert alert = new Alert(Alert.Kind.TutorialPushes, QueueType.Tutorial, userInfo);
        addAlertToQueue(alert);
    }

    public void showTutorialCompleteAlert() {
        Alert alert = new Alert(Alert.Kind.TutorialComplete, QueueType.Tutorial, null);
        addAlertToQueue(alert);
    }

    public void showTutorialPetsWelcome() {
        // This pet tutorial step goes to the Standard queue, not the Tutorial queue, so it waits
        // behind ordinary standard alerts.
        Alert alert = new Alert(Alert.Kind.TutorialPetsWelcome, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showTutorialPetsOpen() {
        Alert alert = new Alert(Alert.Kind.TutorialPetsOpen, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    /**
     * Stores the checkpoints actor under the generic actor key, on the Standard queue.
     */
    public void showTutorialCheckpointsAlert(Actor checkpointsActor) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.actor.key, checkpointsActor);
        Alert alert = new Alert(Alert.Kind.TutorialCheckpoints, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Opens the checkpoint map through the AlertCheckpoints kind.
     */
    public void openMapAlert() {
        Alert alert = new Alert(Alert.Kind.AlertCheckpoints, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showTutorialTeleportComplete() {
        Alert alert = new Alert(Alert.Kind.TutorialTeleportCompleted, QueueType.Tutorial, null);
        addAlertToQueue(alert);
    }

    public void showTutorialQuestsNextAlert(Actor actor) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.actor.key, actor);
        Alert alert = new Alert(Alert.Kind.TutorialQuestNext, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * The cancel and completion callbacks are stored under separate keys, on the Important queue.
     */
    public void showFreeMtgRemoversAlert(Runnable onSubCompleted, Runnable onCancel) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.onCancel.key, onCancel);
        userInfo.put(AlertInfo.onComplete.key, onSubCompleted);
        Alert alert = new Alert(Alert.Kind.FreeMTGRemovers, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    public void showBuyMtgRemoversAlert() {
        Alert alert = new Alert(Alert.Kind.BuyMTGRemovers, QueueType.Important, null);
        addAlertToQueue(alert);
    }

    public void showLuckyBonusAlert() {
        Alert alert = new Alert(Alert.Kind.LuckyBonus, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showConnectToVKAlert() {
        showConnectToVKAlert(null);
    }

    /**
     * The close callback may be null and is stored under the block key.
     */
    public void showConnectToVKAlert(Runnable onClose) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.block.key, onClose);
        Alert alert = new Alert(Alert.Kind.VKConnect, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Stores the offer reward under its own key, on the Important queue.
     */
    public void showOfferSystemRewardAlert(OfferReward reward) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.OfferSystemReward.key, reward);
        Alert alert = new Alert(Alert.Kind.OfferSystemReward, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * The subscription title is stored under the title key.
     */
    public void showNoAdsRewardAlert(String subscriptionTitle) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.title.key, subscriptionTitle);
        Alert alert = new Alert(Alert.Kind.NoAdsReward, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * The level is stored under the kilometer key.
     */
    public void showFrontierRewardAlert(long level) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.kilometer.key, level);
        Alert alert = new Alert(Alert.Kind.FrontierReward, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Passes the shop controller itself in the map.
     */
    public void showSpeedInfo(ShopMainController shopController) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.shopController.key, shopController);
        Alert alert = new Alert(Alert.Kind.SpeedInfo, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    public void showClanAlert() {
        Alert alert = new Alert(Alert.Kind.Clan, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    /**
     * Reuses the Clan kind with a nicknameEditor flag, but on the Important queue. Since
     * duplicates are checked per queue, it does not clash with a Clan alert pending in Standard.
     */
    public void showNicknameEditor() {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.nicknameEditor.key, true);
        Alert alert = new Alert(Alert.Kind.Clan, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Stores the connect callback under the block key.
     */
    public void showStatisticAlert(Runnable onVKConnect) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put(AlertInfo.block.key, onVKConnect);
        Alert alert = new Alert(Alert.Kind.Statistic, QueueType.Standard, bundle);
        addAlertToQueue(alert);
    }

    /**
     * Stores the connect callback under the block key.
     */
    public void showGameAchievementsAlert(Runnable onVKConnect) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put(AlertInfo.block.key, onVKConnect);
        Alert alert = new Alert(Alert.Kind.GameAchievements, QueueType.Standard, bundle);
        addAlertToQueue(alert);
    }

    public void showReferalsAlert() {
        Alert alert = new Alert(Alert.Kind.Referal, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    /**
     * Duplicates are found by kind, so while one FoundCollectionItem alert is current or pending,
     * later items are dropped rather than queued.
     */
    public void showCollectionsItemFound(InventoryItem item) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put(AlertInfo.inventory.key, item);
        Alert alert = new Alert(Alert.Kind.FoundCollectionItem, QueueType.Standard, bundle);
        addAlertToQueue(alert);
    }

    public void showCollectionsCollected(Collection collection) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put(AlertInfo.collection.key, collection);
        Alert alert = new Alert(Alert.Kind.CollectionCompleted, QueueType.Standard, bundle);
        addAlertToQueue(alert);
    }

    /**
     * Uses a different kind from showCollectionsItemFound, so an add alert and a found alert can
     * be pending together.
     */
    public void showAddCleanItem(InventoryItem inventoryItem) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put(AlertInfo.inventory.key, inventoryItem);
        Alert alert = new Alert(Alert.Kind.AddCollectionItem, QueueType.Standard, bundle);
        addAlertToQueue(alert);
    }

    public void showTower() {
        Alert alert = new Alert(Alert.Kind.Tower, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    /**
     * Defaults the android flag to true.
     */
    public void showFriendTower(String friendId) {
        showFriendTower(friendId, true);
    }

    public void showFriendTower(String friendId, boolean android) {
        // A null friend id enqueues nothing; otherwise the alert goes to the Important queue.
        if(friendId == null) {
            return;
        }
        Map<String, Object> bundle = new HashMap<>();
        bundle.put(AlertInfo.playerId.key, friendId);
        bundle.put(AlertInfo.isAndroidUser.key, android);
        Alert alert = new Alert(Alert.Kind.FriendTower, QueueType.Important, bundle);
        addAlertToQueue(alert);
    }

    public void showPermanentArtifactAlert(Artifact artifact) {
        // A null artifact enqueues nothing.
        if (artifact == null) {
            return;
        }

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.artifact.key, artifact);
        Alert alert = new Alert(Alert.Kind.AlertPermanentArtifact, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    public void showTemporalArtifactAlert(Artifact artifact) {
        // Same as the permanent variant, but under the temporal kind, so both can be pending at
        // once.
        if (artifact == null) {
            return;
        }

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.artifact.key, artifact);
        Alert alert = new Alert(Alert.Kind.AlertTemporalArtifact, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    public void showRocketAlert() {
        Alert alert = new Alert(Alert.Kind.AlertRocketStart, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showRocketRouletteAlert() {
        Alert alert = new Alert(Alert.Kind.AlertRocketRoulette, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    /**
     * The money box alerts each have their own kind and carry no data, so different money box
     * states can queue one after another.
     */
    public void showMoneyBoxAppearance() {
        Alert alert = new Alert(Alert.Kind.MoneyBoxAppearance, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showMoneyBoxFull() {
        Alert alert = new Alert(Alert.Kind.MoneyBoxFull, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showMoneyBoxFullLastChance() {
        Alert alert = new Alert(Alert.Kind.MoneyBoxLastChance, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showNewMoneyBox() {
        Alert alert = new Alert(Alert.Kind.NewMoneyBox, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showForeverMoneyBox() {
        Alert alert = new Alert(Alert.Kind.UnlimitMoneyBox, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showMoneyBoxLost() {
        Alert alert = new Alert(Alert.Kind.MoneyBoxLost, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    /**
     * The reward amount is stored under the crystals key, with no null check.
     */
    public void showMoneyBoxReward(BBNumber crystalRewardAmount) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.crystals.key, crystalRewardAmount);
        Alert alert = new Alert(Alert.Kind.MoneyBoxReward, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    public void showPetChestContent(PetChest petChest) {
        // Does nothing unless the chest is open.
        if (!petChest.isOpen()) {
            return;
        }

        // Queues the part alert before the content alert. Both go to the Important FIFO queue, so
        // the part alert is installed first.
        showPartFromChest(petChest);

        Map<String, Object> userInfo = new HashMap<>();
        // Premium and welcome-gift chests are both flagged as premium for the content view.
        userInfo.put(AlertInfo.petChestPremium.key, petChest.getData().isPremium() || petChest.getData().isWelcomeGift());
        userInfo.put(AlertInfo.petPartsDictionary.key, petChest.getParts());
        Alert alert = new Alert(Alert.Kind.PetChestContent, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * The closed-chest alert goes to the Standard queue and carries the chest itself.
     */
    public void showPetChest(PetChest petChest) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.petChest.key, petChest);
        Alert alert = new Alert(Alert.Kind.PetChest, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    private void showPartFromChest(PetChest petChest) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.petChest.key, petChest);
        Alert alert = new Alert(Alert.Kind.PetPartFromChest, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * The callback that receives the chosen mineral is stored under its own key.
     */
    public void showPetMineralChooser(Action<Mineral> callback) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.petMineralChooseCallback.key, callback);
        Alert alert = new Alert(Alert.Kind.PetMineralChooser, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Crafted pet alerts go to the Important queue with the pet kind.
     */
    public void showPetCrafted(Pet.Kind petKind) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.petKind.key, petKind);
        Alert alert = new Alert(Alert.Kind.PetCrafted, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    public void openExchange() {
        Alert alert = new Alert(Alert.Kind.OpenExchange, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    /**
     * Delegates with a null pet.
     */
    public void showExchange(PetPartQuality petPartQuality) {
        showExchange(petPartQuality, null);
    }

    public void showExchange(PetPartQuality petPartQuality, Pet pet) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.petPartQuality.key, petPartQuality);
        userInfo.put(AlertInfo.pet.key, pet);
        Alert alert = new Alert(Alert.Kind.PetExchange, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Stores the completion callback under the block key, on the Important queue.
     */
    public void showGoldenEraAlert(Runnable onComplete) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.block.key, onComplete);
        Alert alert = new Alert(Alert.Kind.GoldenEraWelcome, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    public void showQuestReplaceAlert(Quest quest) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.quest.key, quest);
        Alert alert = new Alert(Alert.Kind.QuestReplace, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Quest completion goes to the Important queue, while quest replacement goes to Standard.
     */
    public void showQuestCompletedAlert(Quest quest) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.quest.key, quest);
        Alert alert = new Alert(Alert.Kind.QuestComplete, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Stores the completion callback under the block key, on the Important queue.
     */
    public void showNotificationsPermissionRequest(Runnable onComplete) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.block.key, onComplete);
        Alert alert = new Alert(Alert.Kind.PushEnable, QueueType.Important, userInfo);
        addAlertToQueue(alert);
    }

    public void showSubscriptionAlert() {
        // Only the whole current kilometer is checked against the bonus list.
        long currentKilometer = CoreManager.getInstance().getGameManager().getCurrentKilometer();

        Map<String, Object> userInfo = new HashMap<>();
        // The crystal bonus is added only when the current kilometer is in the configured list.
        // Example: the list holds 5 and 10; at kilometer 5 the map gets a crystals entry, and at
        // kilometer 6 the map stays empty, though the alert is still queued.
        if (GameConfiguration.getInstance().getSubscriptionData().getAlertBonusAtKm().contains(currentKilometer)) {
            // The configured bonus is turned into a string and parsed back into a number through
            // NumberFactory.
            userInfo.put(AlertInfo.crystals.key, NumberFactory.fromString(GameConfiguration.getInstance().getSubscriptionData().getAlertBonusCrystals().toString()));
        }

        Alert alert = new Alert(Alert.Kind.Subscription, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    public void showSubscriptionAlertDaily() {
        // Uses the same Subscription kind but the Important queue, so it is not treated as a
        // duplicate of a Subscription alert waiting in Standard.
        Alert alert = new Alert(Alert.Kind.Subscription, QueueType.Important, null);
        addAlertToQueue(alert);
    }

    public void showSettings() {
        showSettings(null);
    }

    public void showSettings(Runnable block) {
        // With no block the map stays null instead of being empty.
        Map<String, Object> userInfo = null;
        if (block != null) {
            userInfo = new HashMap<>();
            userInfo.put(AlertInfo.block.key, block);
        }

        Alert alert = new Alert(Alert.Kind.Settings, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    public void showDailyBonusTable() {
        addAlertToQueue(new Alert(Alert.Kind.DailyBonusTable, QueueType.Standard, null));
    }

    /**
     * Defaults to a grabbable bonus with no callback.
     */
    public void showDailyBonus(List<DailyBonus> dailyBonus) {
        showDailyBonus(dailyBonus, true, null);
    }

    /**
     * The callback is stored under the action key, not under block.
     */
    public void showDailyBonus(List<DailyBonus> dailyBonus, boolean canGrab, Runnable block) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.dailyBonus.key, dailyBonus);
        userInfo.put(AlertInfo.action.key, block);
        userInfo.put(AlertInfo.canGrab.key, canGrab);

        Alert alert = new Alert(Alert.Kind.DailyBonus, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    public void showOfferAlert(Offer offer) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.offer.key, offer);
        Alert alert = new Alert(Alert.Kind.Offer, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Stores the instant gift under the gift key, on the Standard queue.
     */
    public void showInstantBonusAlert(Gift instantGift) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.gift.key, instantGift);
        addAlertToQueue(new Alert(Alert.Kind.InstantGift, QueueType.Standard, userInfo));
    }

    public void showSubscriberBoosterAlert(EffectData effect) {
        // Throttles this alert and the interactive booster alert with one shared timestamp.
        // Example: one was shown at 100000 ms; a call at 120000 is 20000 below 30000 and is
        // skipped, and a call at 131000 goes through. The timestamp starts at 0, so the first call
        // passes.
        if (TimeUtils.millis() - lastSubscriptionAlertTime < MIN_INTERVAL_FOR_SUBSCRIPTION) return;
        // Nothing is shown to players who already have an active subscription.
        if (CoreManager.getInstance().getShopManager().getState().getSubscription().isAnySubscriptionActive()) return;
        // The time is stored before enqueueing, so a call later dropped as a duplicate still
        // restarts the 30-second window.
        lastSubscriptionAlertTime = TimeUtils.millis();

        // The double-brace map is an anonymous HashMap subclass that holds the given effect under
        // the effect key.
        Alert alert = new Alert(Alert.Kind.SubscriptionFeatureBooster, QueueType.Standard, new HashMap<String, Object>() {{
            put(AlertInfo.effect.key, effect);
        }});

        addAlertToQueue(alert);
    }

    /**
     * Shares lastSubscriptionAlertTime with showSubscriberBoosterAlert, so either one blocks the
     * other for 30 seconds.
     */
    public void showSubscriberInteractiveBoosterAlert() {
        if (TimeUtils.millis() - lastSubscriptionAlertTime < MIN_INTERVAL_FOR_SUBSCRIPTION) return;
        if (CoreManager.getInstance().getShopManager().getState().getSubscription().isAnySubscriptionActive()) return;
        lastSubscriptionAlertTime = TimeUtils.millis();

        Alert alert = new Alert(Alert.Kind.SubscriptionFeatureInteractiveBooster, QueueType.Standard, null);
        addAlertToQueue(alert);
    }

    public void showSubscriberAntiMonsterAlert() {
        // This alert has no time throttle; only an active subscription suppresses it, and it
        // carries an empty map.
        if (CoreManager.getInstance().getShopManager().getState().getSubscription().isAnySubscriptionActive()) return;

        Map<String, Object> userInfo = new HashMap<>();

        Alert alert = new Alert(Alert.Kind.SubscriptionFeatureAntiMonster, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    public void showSubscriberAdsDisablerAlert() {
        // This alert has no time throttle; only an active subscription suppresses it, and it
        // carries an empty map.
        if (CoreManager.getInstance().getShopManager().getState().getSubscription().isAnySubscriptionActive()) return;

        Map<String, Object> userInfo = new HashMap<>();

        Alert alert = new Alert(Alert.Kind.SubscriptionFeatureAdsDisabler, QueueType.Standard, userInfo);
        addAlertToQueue(alert);
    }

    /**
     * Both the old and the new meter values are passed so the view can show the change.
     */
    public void showTeleportationAlert(long metersWas, long meters) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.meters.key, meters);
        userInfo.put(AlertInfo.metersWas.key, metersWas);
        addAlertToQueue(new Alert(Alert.Kind.Teleportation, QueueType.Important, userInfo));
    }

    /**
     * Stores the mine box under its own key, on the Standard queue.
     */
    public void showMineBoxContent(MineBox mineBox) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(AlertInfo.mineBox.key, mineBox);

        addAlertToQueue(new Alert(Alert.Kind.MineBox, QueueType.Standard, userInfo));
    }

    /**
     * Rejects an alert whose kind matches the current alert or any pending alert in the same queue
     * type. The earlier alert's data wins, and the caller gets no signal. Example: a Crystals
     * alert for 10 is pending in Standard, so a new Crystals alert for 50 is dropped; an
     * ImportantCrystals alert lives in Important and is unaffected.
     */
    private void addAlertToQueue(Alert alert) {
        Queue<Alert> queue = getQueue(alert.queueType);
        Alert current = getCurrentAlert(alert.queueType);
        if (current != null && current.kind == alert.kind) {
            return;
        }

        // A linear scan over the pending alerts; kinds are compared by reference.
        for (Alert alertFromQueue : queue) {
            if (alertFromQueue.kind == alert.kind) {
                return;
            }
        }

        queue.add(alert);
        // Only says that something was queued. Subscribers must call installNextAlert to move the
        // alert into its slot.
        addedAlertToQueueEvent.onNext(null);
    }

    /**
     * Only publishes the queue type. The current alert stays in its slot until discardCurrentAlert
     * is called for that type.
     */
    public void requestCloseCurrentAlert(QueueType queueType) {
        closeAlertRequestEvent.onNext(queueType);
    }

    /**
     * Empties the slot and emits the closed kind only when a slot was filled, so repeated calls
     * are harmless. The open-state flag is not changed here; hasOpenedAlertEvent is refreshed only
     * by NotifyAlertsStatus.
     */
    public void discardCurrentAlert(QueueType queue) {
        Alert alert = currentAlerts[queue.number];
        currentAlerts[queue.number] = null;

        if (alert != null) {
            alertWithKindClosedEvent.onNext(alert.kind);
        }
    }

    /**
     * For each queue type, emits a closed event for any current alert, then drops every pending
     * alert without events. hasOpenedAlertEvent is not emitted until NotifyAlertsStatus next runs.
     */
    public void clear() {
        for (QueueType queue : QueueType.values()) {
            discardCurrentAlert(queue);
            getQueue(queue).clear();
        }
    }

    /**
     * Moves the head of the queue into the current slot and returns it, or returns null when
     * nothing is pending.
     */
    public Alert installNextAlert(QueueType queueType) {
        Queue<Alert> queue = getQueue(queueType);
        // An empty queue returns null and leaves any current alert in place.
        if (queue == null || queue.isEmpty()) {
            return null;
        }

        Alert alert = queue.poll();
        // Overwrites the slot as is; a closed event for the previous alert comes only from
        // discardCurrentAlert.
        setCurrentAlert(alert, queueType);

        // Refreshes the open-state flag, which can flip from false to true when this fills the
        // first slot.
        NotifyAlertsStatus();

        // Returns the alert just installed, read back from its slot.
        return getCurrentAlert(queueType);
    }

    public boolean hasOpenAlert() {
        // True if any queue type's slot is filled.
        for (Alert alert : currentAlerts) {
            if (alert != null) {
                return true;
            }
        }
        return false;
    }

    public Alert.Kind getCurrentAlertKind(QueueType queueType) {
        Alert currentAlert = getCurrentAlert(queueType);
        // Returns Unknown instead of null when the slot is empty.
        return currentAlert != null ? currentAlert.kind : Alert.Kind.Unknown;
    }

    private Queue<Alert> getQueue(QueueType queueType) {
        // Indexes by number, which must match the order in which the constructor added the queues.
        return alertQueues.get(queueType.number);
    }

    private Alert getCurrentAlert(QueueType queueType) {
        return currentAlerts[queueType.number];
    }

    private void setCurrentAlert(Alert alert, QueueType queueType) {
        currentAlerts[queueType.number] = alert;
        // Setting null clears the slot without an event; only a real alert emits an opened event.
        if (alert != null) {
            alertWithKindOpenedEvent.onNext(alert.kind);
        }
    }

    /**
     * Each number is the index into both alertQueues and currentAlerts, so the numbers must be
     * unique and contiguous from 0.
     */
    public enum QueueType {
        Standard(0),
        Shop(1),
        Tutorial(2),
        Important(3),
        ;

        /**
         * The index used by getQueue, getCurrentAlert and discardCurrentAlert.
         */
        public final int number;

        QueueType(int number) {
            this.number = number;
        }
    }
}
