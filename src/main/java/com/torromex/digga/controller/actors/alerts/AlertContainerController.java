/*
 * Shows game alerts as scene2d actors, with at most one open alert per queue (besides one fading
 * out), each queue drawn in its own child layer in queue-number order. AlertManager events are
 * moved onto the render thread: an added alert makes every idle queue ask the manager for its next
 * alert, and a close request starts closing that queue's current controller. Each controller is
 * created by alert kind, filled with setAlert, faded in, and only then made touchable and started.
 * Closing clears its slot, tells the manager, fades it out, disposes it and fills empty queues
 * again. A shared alert atlas is loaded for the first alert and unloaded after ten seconds of
 * accumulated time with no open alert, while a full-screen touch stopper and the container's own
 * touchable state block input during fades.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.alerts.Speed.AlertSpeedInfoController;
import com.torromex.digga.controller.actors.alerts.artifact.AlertPermanentArtifactController;
import com.torromex.digga.controller.actors.alerts.artifact.AlertTemporalArtifactController;
import com.torromex.digga.controller.actors.alerts.chest.AlertChestDiscountController;
import com.torromex.digga.controller.actors.alerts.chest.AlertChestInfoController;
import com.torromex.digga.controller.actors.alerts.chest.AlertChestMineController;
import com.torromex.digga.controller.actors.alerts.chest.AlertCrystalController;
import com.torromex.digga.controller.actors.alerts.chest.AlertGiftChestController;
import com.torromex.digga.controller.actors.alerts.chest.AlertPetChestController;
import com.torromex.digga.controller.actors.alerts.collections.AlertAddCollectionItem;
import com.torromex.digga.controller.actors.alerts.collections.AlertCollectionCompleted;
import com.torromex.digga.controller.actors.alerts.collections.AlertFoundCollectionItem;
import com.torromex.digga.controller.actors.alerts.currencyGift.AlertCoinsGiftController;
import com.torromex.digga.controller.actors.alerts.currencyGift.AlertCrystalGiftController;
import com.torromex.digga.controller.actors.alerts.digger.AlertDiggerInfoController;
import com.torromex.digga.controller.actors.alerts.fortune.AlertFortuneWheelController;
import com.torromex.digga.controller.actors.alerts.fortune.AlertFortuneWheelResultController;
import com.torromex.digga.controller.actors.alerts.moneyBox.AlertMoneyBoxAppearController;
import com.torromex.digga.controller.actors.alerts.moneyBox.AlertMoneyBoxFullController;
import com.torromex.digga.controller.actors.alerts.moneyBox.AlertMoneyBoxLastChanceController;
import com.torromex.digga.controller.actors.alerts.moneyBox.AlertMoneyBoxLostController;
import com.torromex.digga.controller.actors.alerts.moneyBox.AlertMoneyBoxRewardController;
import com.torromex.digga.controller.actors.alerts.moneyBox.AlertNewMoneyBoxController;
import com.torromex.digga.controller.actors.alerts.moneyBox.AlertUnlimitMoneyBoxController;
import com.torromex.digga.controller.actors.alerts.pets.AlertMineralChooser;
import com.torromex.digga.controller.actors.alerts.pets.AlertOpenExchangeController;
import com.torromex.digga.controller.actors.alerts.pets.AlertPetChestContent;
import com.torromex.digga.controller.actors.alerts.pets.AlertPetCraftedController;
import com.torromex.digga.controller.actors.alerts.pets.AlertPetExchange;
import com.torromex.digga.controller.actors.alerts.pets.AlertPetPartFromChest;
import com.torromex.digga.controller.actors.alerts.rate.AlertRateController;
import com.torromex.digga.controller.actors.alerts.rewarding.AlertNoAdsRewardController;
import com.torromex.digga.controller.actors.alerts.rewarding.AlertOfferSystemRewardController;
import com.torromex.digga.controller.actors.alerts.rocket.AlertRocketController;
import com.torromex.digga.controller.actors.alerts.rocket.AlertRocketRouletteController;
import com.torromex.digga.controller.actors.alerts.spinner.AlertSpinnerController;
import com.torromex.digga.controller.actors.alerts.subscription.AlertSubscriptionAdsDisablerController;
import com.torromex.digga.controller.actors.alerts.subscription.AlertSubscriptionAntiMonsterController;
import com.torromex.digga.controller.actors.alerts.subscription.AlertSubscriptionBoosterController;
import com.torromex.digga.controller.actors.alerts.subscription.AlertSubscriptionController;
import com.torromex.digga.controller.actors.alerts.subscription.AlertSubscriptionInteractiveBoosterController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialArtifactsController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialCheckpointsController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialCompleteController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialEnergyController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialEngineInstallController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialEnginesBuyController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialEnginesCraftController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialEnginesOpenController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialLevelingController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialMineBoosterController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialPartsCloseController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialPetsOpenController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialPetsWelcome;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialPushesController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialQuestsNext;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialSetupDrillaController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialTeleportCompleteController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialWarehouseOpenController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialWarehouseSellController;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.digga.controller.objectCollecting.ObjectCollectingController;
import com.torromex.digga.model.alerts.AlertManager;
import com.torromex.digga.model.alerts.entities.Alert;
import com.torromex.digga.model.core.CoreManager;

import rx.Subscription;

public class AlertContainerController extends Group implements Disposable, ISafeAreaSlave {
    /**
     * Seconds of frame time, summed only over periods with no open alert, before the alert atlas
     * is unloaded.
     */
    private static final float TIME_TO_UNLOAD_ALERT_ATLAS = 10f;

    /**
     * Remaining idle seconds; set to the full value only when the atlas is loaded, and counted
     * down in act only while every queue slot is empty.
     */
    private float timeToUnloadAtlas;

    /**
     * One child layer per queue, indexed by QueueType.number, so every number must lie in
     * 0..count-1 and be distinct; layers added later draw above earlier ones and are hit-tested
     * first.
     */
    private Group[] alertRoots = new Group[AlertManager.QueueType.values().length];
    /**
     * The controller that currently owns each queue, with the same indexing; null marks a free
     * slot. A slot is cleared as soon as closing starts, not when its fade-out ends.
     */
    private AlertController[] currentAlertControllers = new AlertController[AlertManager.QueueType.values().length];
    /**
     * Cached so each pass of tryToShowNextAlerts walks the queues in declaration order without the
     * array copy that values() makes.
     */
    private AlertManager.QueueType[] allQueueTypes = AlertManager.QueueType.values();
    /**
     * Kept so dispose can end both AlertManager subscriptions.
     */
    private Subscription addedAlertSub, closedAlertSub;
    /**
     * Full-size blocker added after all layers, so when touchable it catches every touch before
     * any alert; it is enabled while an alert fades out and cleared once a fade-in finishes or no
     * alert is left to show.
     */
    private Widget touchStopper;
    /**
     * Last area passed to applySafeArea, handed to each new controller that accepts it.
     */
    private SafeArea safeArea = SafeArea.NONE;
    private AssetManager assetManager;
    private ObjectCollectingController collectingController;
    /**
     * True from the load in showAlert until act unloads the atlas; it keeps the atlas from being
     * loaded twice and keeps the countdown from running when nothing is loaded.
     */
    private boolean atlasCreated = false;

    public AlertContainerController(AssetManager assetManager, ObjectCollectingController collectingController) {
        super();
        this.assetManager = assetManager;
        this.collectingController = collectingController;

        // With the container disabled, scene2d skips hit-testing its whole subtree, so the game
        // beneath keeps its input while no alert is shown.
        setTouchable(Touchable.disabled);

        for (int i = 0; i < alertRoots.length; i++) {
            alertRoots[i] = new Group();
            alertRoots[i].setTouchable(Touchable.childrenOnly);
            // Runs before setSize below, so each layer copies the new Group's zero size;
            // childrenOnly layers still pass hits to their children, because Group.hit does not
            // test its own bounds.
            alertRoots[i].setSize(getWidth(), getHeight());
            addActor(alertRoots[i]);
        }

        //touch stopper
        touchStopper = new Widget();
        // Fills the container, which gets the game size at setSize below.
        touchStopper.setFillParent(true);
        // Starts disabled so it blocks nothing until a fade-out begins.
        touchStopper.setTouchable(Touchable.disabled);
        addActor(touchStopper);

        // Sized to the whole game screen so that, while Touchable.enabled, the container itself
        // absorbs touches anywhere.
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        AlertManager alertManager = CoreManager.getInstance().getAlertManager();
        // Each handler only posts work through Gdx.app.postRunnable, so slot changes caused by
        // manager events happen on the render thread.
        addedAlertSub = alertManager
                .getAddedAlertToQueueEvent()
                .subscribe(this::onAlertAddedToQueue);

        closedAlertSub = alertManager
                .getCloseAlertRequestEvent()
                .subscribe(this::onCloseAlertRequest);

        // Shows alerts that were queued before this container existed; touchStopper and the layers
        // must already be built, because this call uses them.
        tryToShowNextAlerts();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The decrement sits inside the condition, so the timer only runs while the atlas is
        // loaded and every slot is empty. With 10 s, closing an alert and idling 6 s leaves 4; a
        // new alert shown then does not reset it, so after that one closes the atlas unloads after
        // 4 more idle seconds.
        if (atlasCreated && !hasActiveAlerts() && (timeToUnloadAtlas -= delta) <= 0) {
            // If the asset manager no longer holds the atlas, the unload is skipped but the flag
            // is still cleared, so the next showAlert loads it again.
            if (assetManager.isLoaded(TextureHelper.getAlertSpritePackPath())) {
                assetManager.unload(TextureHelper.getAlertSpritePackPath());
            }
            atlasCreated = false;
        }
    }

    @Override
    public void dispose() {
        // Each subscription is ended once and then nulled, so calling dispose again does nothing.
        if (addedAlertSub != null) {
            addedAlertSub.unsubscribe();
            addedAlertSub = null;
        }

        if (closedAlertSub != null) {
            closedAlertSub.unsubscribe();
            closedAlertSub = null;
        }
    }

    @Override
    public void applySafeArea(SafeArea area) {
        // Only controllers created after this call get the new area; those already on screen keep
        // the one they were given.
        this.safeArea = area;
    }

    /**
     * A null object is ignored; any other goes straight to the collecting controller.
     */
    public void collect(CollectableObject collectableObject) {
        if (collectableObject != null) {
            collectingController.collect(collectableObject);
        }
    }

    /**
     * Fills every free slot with the manager's next alert for that queue; a null result leaves the
     * slot free.
     */
    private void tryToShowNextAlerts() {
        boolean hasNewAlerts = false;

        AlertManager alertManager = CoreManager.getInstance().getAlertManager();

        for (int i = 0; i < allQueueTypes.length; i++) {
            // Only idle queues ask for work, so this path never puts a second controller into an
            // occupied slot.
            if (currentAlertControllers[allQueueTypes[i].number] == null) {
                Alert nextAlert = alertManager.installNextAlert(allQueueTypes[i]);
                if (nextAlert != null) {
                    showAlert(nextAlert);
                    hasNewAlerts = true;
                }
            }
        }

        // hasNewAlerts reflects only this pass: if nothing new was shown, the stopper is released
        // and the manager notified even when another queue still holds an alert. For example, this
        // runs when queue A closes with nothing pending while queue B is still open.
        if (!hasNewAlerts) {
            touchStopper.setTouchable(Touchable.disabled);
            alertManager.NotifyAlertsStatus();
        }
    }

    /**
     * Builds and fades in a controller for the alert and records it in the slot of the alert's
     * queue.
     */
    private void showAlert(final Alert alert) {
        if (alert == null) {
            return;
        }

        // First alert since the last unload: the atlas is queued and finishLoadingAsset blocks
        // until it is loaded, so it is there before the controller is built below; the idle timer
        // is reset to the full value only here.
        if (!atlasCreated) {
            assetManager.load(TextureHelper.getAlertSpritePackPath(), TextureAtlas.class);
            assetManager.finishLoadingAsset(TextureHelper.getAlertSpritePackPath());
            atlasCreated = true;
            timeToUnloadAtlas = TIME_TO_UNLOAD_ALERT_ATLAS;
        }

        // Enabled on the container means it catches touches over the whole screen during the
        // fade-in, not only on the alert.
        setTouchable(Touchable.enabled);

        // Returns null for a kind with no case; instanceof is false for null, so the safe-area
        // call is then skipped.
        final AlertController alertController = createAlertController(alert);
        if (alertController instanceof ISafeAreaSlave) {
            ((ISafeAreaSlave) alertController).applySafeArea(safeArea);
        }

        final int queueNumber = alert.queueType.number;
        // The slot is set before the null check, so a null controller leaves the slot empty.
        currentAlertControllers[queueNumber] = alertController;

        if (alertController == null) {
            return;
        }

        // setAlert calls onAlertSet, which by default runs updateView, so the view is built before
        // it joins the layer; it may also request a close.
        alertController.setAlert(alert);
        alertRoots[queueNumber].addActor(alertController);

        // initial show animation
        alertController.setTouchable(Touchable.disabled);
        // Starts invisible and untouchable; the fade below raises alpha to 1 over 0.2 s.
        alertController.getColor().a = 0;
        // An alert that closed itself in setAlert only runs the fade-out hideCurrentAlert gave it.
        if (currentAlertControllers[queueNumber] != alertController) {
            return;
        }
        // Only when the fade-in ends is the alert made touchable and started, the container
        // limited to its children and the stopper released, so taps during the fade reach neither
        // the alert nor the game.
        alertController.addAction(Actions.sequence(
                Actions.alpha(1, 0.2f),
                Actions.run(() -> {
                    alertController.setTouchable(Touchable.enabled);
                    setTouchable(Touchable.childrenOnly);
                    touchStopper.setTouchable(Touchable.disabled);
                    alertController.startWork();
                })
        ));
    }

    /**
     * Starts closing the alert in this slot; the slot must be non-null, which closeAlert
     * guarantees.
     */
    private void hideCurrentAlert(int queueNumber) {
        final AlertController alertController = currentAlertControllers[queueNumber];
        // Cleared first so hasActiveAlerts below already ignores this alert. Because the slot is
        // free during the 0.2 s fade, an added-alert event in that time can already show this
        // queue's next alert above the fading one.
        currentAlertControllers[queueNumber] = null;

        final AlertManager alertManager = CoreManager.getInstance().getAlertManager();
        // Tells the manager to drop its current alert for this queue, taking the queue from the
        // alert rather than from queueNumber.
        alertManager.discardCurrentAlert(alertController.getAlert().queueType);

        // With no alert left, the container stops taking input at once, even while this one is
        // still fading.
        if (!hasActiveAlerts()) {
            setTouchable(Touchable.disabled);
        }

        // If another alert is still open, the stopper blocks taps on every layer during the
        // fade-out; it stays on until a new alert finishes fading in or tryToShowNextAlerts finds
        // nothing.
        touchStopper.setTouchable(Touchable.enabled);

        // hide animation
        alertController.addAction(Actions.sequence(
                Actions.alpha(0, 0.2f),
                Actions.run(() -> {
                    // dispose removes the controller from its layer and unregisters its back-press
                    // listener; only after that are free slots refilled.
                    alertController.dispose();
                    tryToShowNextAlerts();
                })
        ));
    }

    /**
     * Called by AlertController.closeRequest and for close requests from the manager; it acts only
     * if the controller currently owns a slot, so a second close of the same controller does
     * nothing.
     */
    void closeAlert(AlertController alertController) {
        // a missing controller would otherwise match an empty queue slot
        if (alertController == null) {
            return;
        }
        for (int i = 0; i < currentAlertControllers.length; i++) {
            if (alertController == currentAlertControllers[i]) {
                hideCurrentAlert(i);
                break;
            }
        }
    }

    /**
     * True while any slot is occupied; alerts already fading out are not counted, because their
     * slot is cleared first.
     */
    private boolean hasActiveAlerts() {
        for (AlertController currentAlertController : currentAlertControllers) {
            if (currentAlertController != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps the alert kind to a new controller; every controller gets this container as its root,
     * and most also get the asset manager. A kind without a case returns null, and a null kind
     * makes the switch throw NullPointerException.
     */
    private AlertController createAlertController(final Alert alert) {
        AlertController controller = null;

        switch (alert.kind) {
            case NoGold:
                controller = new AlertNoGoldController(this, assetManager);
                break;
            case Chest:
                controller = new AlertChestMineController(this, assetManager);
                break;
            case ChestDiscount:
                controller = new AlertChestDiscountController(this, assetManager);
                break;
            case GirderStart:
                controller = new AlertGirderStartController(this, assetManager);
                break;
            case GirderEnd:
                controller = new AlertGirderEndController(this, assetManager);
                break;
            case Monster:
                controller = new AlertMonsterController(this, assetManager);
                break;
            case UpdateDiggerPart:
                controller = new AlertDiggerInfoController(this, assetManager);
                break;
            case FortuneWheel:
                controller = new AlertFortuneWheelController(this, assetManager);
                break;
            case FortuneWheelResult:
                controller = new AlertFortuneWheelResultController(this, assetManager);
                break;
            case LuckyBonus:
                controller = new AlertLuckyBonusController(this, assetManager);
                break;
            case VKConnect:
                controller = new AlertConnectVKController(this, assetManager);
                break;
            case RateApp:
                controller = new AlertRateController(this, assetManager);
                break;
            case OfferSystemReward:
                controller = new AlertOfferSystemRewardController(this, assetManager);
                break;
            case NoAdsReward:
                controller = new AlertNoAdsRewardController(this, assetManager);
                break;
            case Clan:
                // This case and FriendTower below are built from the root alone, without the asset
                // manager.
                controller = new AlertClansController(this);
                break;
            case Statistic:
                controller = new AlertStatisticController(this, assetManager);
                break;
            case GameAchievements:
                controller = new AlertGameAchievementsController(this, assetManager);
                break;
            case Referal:
                controller = new AlertReferalsController(this, assetManager);
                break;
            case Crystals:
                controller = new AlertCrystalController(this, assetManager);
                break;
            case Tower:
                controller = new AlertTowerController(this, assetManager);
                break;
            case FriendTower:
                controller = new AlertFriendTowerController(this);
                break;
            case ImportantCoins:
                controller = new AlertCoinsGiftController(this, assetManager);
                break;
            case ImportantCrystals:
                controller = new AlertCrystalGiftController(this, assetManager);
                break;
            case Spinner:
                controller = new AlertSpinnerController(this, assetManager);
                break;
            case PushEnable:
                controller = new AlertNotificationsRequestController(this, assetManager);
                break;
            case Subscription:
                controller = new AlertSubscriptionController(this, assetManager);
                break;
            case SubscriptionFeatureBooster:
                controller = new AlertSubscriptionBoosterController(this, assetManager);
                break;
            case SubscriptionFeatureInteractiveBooster:
                controller = new AlertSubscriptionInteractiveBoosterController(this, assetManager);
                break;
            case SubscriptionFeatureAntiMonster:
                controller = new AlertSubscriptionAntiMonsterController(this, assetManager);
                break;
            case SubscriptionFeatureAdsDisabler:
                controller = new AlertSubscriptionAdsDisablerController(this, assetManager);
                break;
            case FrontierReward:
                controller = new AlertFrontierRewardController(this, assetManager);
                break;
            case CrystalShop:
                controller = new AlertCrystalShopController(this, assetManager);
                break;
            case MoneyBoxAppearance:
                controller = new AlertMoneyBoxAppearController(this, assetManager);
                break;
            case MoneyBoxFull:
                controller = new AlertMoneyBoxFullController(this, assetManager);
                break;
            case NewMoneyBox:
                controller = new AlertNewMoneyBoxController(this, assetManager);
                break;
            case UnlimitMoneyBox:
                controller = new AlertUnlimitMoneyBoxController(this, assetManager);
                break;
            case MoneyBoxLost:
                controller = new AlertMoneyBoxLostController(this, assetManager);
                break;
            case MoneyBoxReward:
                controller = new AlertMoneyBoxRewardController(this, assetManager);
                break;
            case MoneyBoxLastChance:
                controller = new AlertMoneyBoxLastChanceController(this, assetManager);
                break;
            case PetChestContent:
                controller = new AlertPetChestContent(this, assetManager);
                break;
            case PetPartFromChest:
                controller = new AlertPetPartFromChest(this, assetManager);
                break;
            case PetMineralChooser:
                controller = new AlertMineralChooser(this, assetManager);
                break;
            case PetCrafted:
                controller = new AlertPetCraftedController(this, assetManager);
                break;
            case PetChest:
                controller = new AlertPetChestController(this, assetManager);
                break;
            case OpenExchange:
                controller = new AlertOpenExchangeController(this, assetManager);
                break;
            case PetExchange:
                controller = new AlertPetExchange(this, assetManager);
                break;
            case GoldenEraWelcome:
                controller = new AlertGoldenEraController(this, assetManager);
                break;
            case QuestComplete:
                controller = new AlertQuestCompletion(this, assetManager);
                break;
            case Gift:
                controller = new AlertGiftChestController(this, assetManager);
                break;
            case MineBox:
                controller = new AlertMineBoxController(this, assetManager);
                break;
            case DailyBonusTable:
                controller = new AlertDailyBonusTableController(this, assetManager);
                break;
            case DailyBonus:
                controller = new AlertDailyBonusController(this, assetManager);
                break;
            case Offer:
                controller = new AlertOfferController(this, assetManager);
                break;
            case Teleportation:
                controller = new AlertTeleportationController(this, assetManager);
                break;
            case TutorialWelcome:
                controller = new AlertTutorialSetupDrillaController(this, assetManager);
                break;
            case TutorialEnergy:
                controller = new AlertTutorialEnergyController(this, assetManager);
                break;
            case TutorialWarehouseOpen:
                controller = new AlertTutorialWarehouseOpenController(this, assetManager);
                break;
            case TutorialWarehouseSell:
                controller = new AlertTutorialWarehouseSellController(this, assetManager);
                break;
            case TutorialLevelingOpen:
                controller = new AlertTutorialLevelingController(this, assetManager);
                break;
            case TutorialEnginesOpen:
                controller = new AlertTutorialEnginesOpenController(this, assetManager);
                break;
            case TutorialEnginesBuy:
                controller = new AlertTutorialEnginesBuyController(this, assetManager);
                break;
            case TutorialEnginesCraft:
                controller = new AlertTutorialEnginesCraftController(this, assetManager);
                break;
            case TutorialEnginesInstall:
                controller = new AlertTutorialEngineInstallController(this, assetManager);
                break;
            case TutorialMineBooster:
                controller = new AlertTutorialMineBoosterController(this, assetManager);
                break;
            case TutorialPushes:
                controller = new AlertTutorialPushesController(this, assetManager);
                break;
            case TutorialArtifactsOpen:
                controller = new AlertTutorialArtifactsController(this, assetManager);
                break;
            case TutorialComplete:
                controller = new AlertTutorialCompleteController(this, assetManager);
                break;
            case TutorialCheckpoints:
                controller = new AlertTutorialCheckpointsController(this, assetManager);
                break;
            case TutorialQuestNext:
                controller = new AlertTutorialQuestsNext(this, assetManager);
                break;
            case TutorialEnginesClose:
                controller = new AlertTutorialPartsCloseController(this, assetManager);
                break;
            case TutorialPetsWelcome:
                controller = new AlertTutorialPetsWelcome(this, assetManager);
                break;
            case TutorialPetsOpen:
                controller = new AlertTutorialPetsOpenController(this, assetManager);
                break;
            case TutorialTeleportCompleted:
                controller = new AlertTutorialTeleportCompleteController(this, assetManager);
                break;
            case Settings:
                controller = new AlertSettingsController(this, assetManager);
                break;
            case AlertRocketStart:
                controller = new AlertRocketController(this, assetManager);
                break;
            case AlertRocketRoulette:
                controller = new AlertRocketRouletteController(this, assetManager);
                break;
            case AlertPermanentArtifact:
                controller = new AlertPermanentArtifactController(this, assetManager);
                break;
            case AlertTemporalArtifact:
                controller = new AlertTemporalArtifactController(this, assetManager);
                break;
            case QuestReplace:
                controller = new AlertQuestReplace(this, assetManager);
                break;
            case ChestInfo:
                controller = new AlertChestInfoController(this, assetManager);
                break;
            case FoundCollectionItem:
                controller = new AlertFoundCollectionItem(this, assetManager);
                break;
            case CollectionCompleted:
                controller = new AlertCollectionCompleted(this, assetManager);
                break;
            case AddCollectionItem:
                controller = new AlertAddCollectionItem(this, assetManager);
                break;
            case SpeedInfo:
                controller = new AlertSpeedInfoController(this, assetManager);
                break;
            case RouletteUnlocked:
                controller = new AlertRouletteUnlockedController(this, assetManager);
                break;
            case InstantGift:
                controller = new AlertInstantGiftController(this, assetManager);
                break;
            case AlertCheckpoints:
                controller = new AlertCheckpointsController(this, assetManager);
                break;
            case BuyMTGRemovers:
                controller = new AlertBuyRemoversController(this, assetManager);
                break;
            case FreeMTGRemovers:
                controller = new AlertFreeRemoversController(this, assetManager);
                break;
        }

        // Still null here when no case matched.
        return controller;
    }

    /**
     * The payload is unused; any addition triggers a full pass, which postRunnable defers to the
     * render thread before the next frame.
     */
    private void onAlertAddedToQueue(Void aVoid) {
        Gdx.app.postRunnable(this::tryToShowNextAlerts);
    }

    /**
     * A null queue type is ignored.
     */
    private void onCloseAlertRequest(AlertManager.QueueType queueType) {
        if (queueType == null) {
            return;
        }
        // The slot is read when the runnable runs, not when the event arrives, so it closes
        // whatever is shown at that moment; an empty slot gives null, which closeAlert ignores.
        Gdx.app.postRunnable(() -> closeAlert(currentAlertControllers[queueType.number]));
    }
}
