/*
 * Builds the main clan screen as a layered scene2d layout. From bottom to top it holds a white
 * backdrop, a root group with the feed, the clan-less view and a top group (header plus battle
 * banner), then the sheet container and the shared alert container. The constructor creates the
 * views, attaches the alerts and subscribes to player, sheet, warehouse and battle events. Those
 * handlers switch between the feed and the clan-less view and move the top group to match. show
 * and hide add and remove the back-press listener, and dispose unsubscribes, disposes the child
 * controllers and releases the alert container.
 */
package com.torromex.clanplatform.ui.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.interfaces.IBackPressListener;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.clanScreen.BattleController;
import com.torromex.clanplatform.ui.controller.clanScreen.ClanHeaderController;
import com.torromex.clanplatform.ui.controller.clanScreen.ClanLessController;
import com.torromex.clanplatform.ui.controller.clanScreen.feed.FeedController;
import com.torromex.clanplatform.ui.controller.sheets.SheetContainerController;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.clanplatform.ui.model.warehouse.WarehouseManager;
import com.torromex.common.SafeArea;

import rx.Subscription;

/**
 * While shown, this controller is the back-press listener; a back press always closes the screen
 * and is reported as handled.
 */
public class ClanMainController extends ClanController implements Disposable, IBackPressListener{

    private SafeArea safeArea;

    private Group topGroup;
    private ClanHeaderController header;
    private FeedController feedController;
    private ClanLessController clanLessController;
    private SheetContainerController sheetContainerController;
    private Actor alertContainer;

    private Group rootGroup;

    private boolean needUpdateFeed;

    private BattleController battleController;

    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private GameConnector gameConnector;

    private Subscription playerUpdatedEventSub;
    private Subscription sheetShowingSub;
    private Subscription playerRequestResEventSub;
    private Subscription playerTakeResEventSub;
    private Subscription battleStateChangeSub;

    /**
     * The order matters. initializeSubscriptions subscribes to sheetContainerController and
     * battleController, so they must exist first. The alert container is added after createViews,
     * so it is drawn above the sheets.
     */
    public ClanMainController(float width, float height, SafeArea safeArea) {
        setSize(width, height);
        this.safeArea = safeArea;

        ClansCore core = ClansCore.getInstance();

        scaleHelper = core.getScaleHelper();
        l10nHelper = core.getL10nHelper();
        gameConnector = core.getGameConnector();

        createViews();
        addAlertsContainer();
        initializeSubscriptions();
    }

    @Override
    public void show() {
        ClansCore core = ClansCore.getInstance();

        // The listener is added here and removed in hide, so back presses only reach this screen
        // between show and hide.
        core.getResourceManager().getBackPressManager().addBackPressListener(this);

        // Refreshes warehouse data when it is stale, so the feed buttons reflect current
        // donations.
        checkForWarehouseUpdate();
        ClansCore.getInstance().getGameConnector().setScreenShiftWithKeyboardParameter(false);
        Gdx.input.setOnscreenKeyboardVisible(false);

        // While the save state says the nickname editor has not been shown, the change-nick sheet
        // is opened, and the clan screen is reopened through the game connector once it finishes.
        if (!core.getSaveState().isNicknameEditorShowed()) {
            gameConnector.onNickEditorFirstShow();

            core.getSheetManager().showChangeNick(() -> {
                gameConnector.reopenClans();
            });
        }
    }

    public void hide() {
        ClansCore.getInstance().getResourceManager().getBackPressManager().removeBackPressListener(this);
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }

    public void dispose(){
        // The back-press listener is removed before teardown, so a disposed screen gets no back
        // presses.
        hide();

        // Each subscription is unsubscribed only if it is set. The fields are cleared afterwards,
        // so a repeated dispose skips these calls.
        if (playerUpdatedEventSub != null) playerUpdatedEventSub.unsubscribe();
        if (sheetShowingSub != null) sheetShowingSub.unsubscribe();
        if (playerRequestResEventSub != null) playerRequestResEventSub.unsubscribe();
        if (playerTakeResEventSub != null) playerTakeResEventSub.unsubscribe();
        if (battleStateChangeSub != null) battleStateChangeSub.unsubscribe();

        playerUpdatedEventSub = null;
        sheetShowingSub = null;
        playerRequestResEventSub = null;
        playerTakeResEventSub = null;
        battleStateChangeSub = null;

        feedController.dispose();
        sheetContainerController.dispose();
        clanLessController.dispose();
        battleController.dispose();

        // A clan screen opened meanwhile (reopenClans) has taken the shared alert container.
        if (alertContainer.getParent() != this) return;
        // Reached only while this screen still owns the container. It is detached and the alert
        // system is reset.
        alertContainer.remove();
        alertContainer = null;
        ClansCore.getInstance().getAlertSystem().reset();
    }

    private void initializeSubscriptions(){
        ClansCore core = ClansCore.getInstance();

        // Player updates choose between the member feed and the clan-less view.
        playerUpdatedEventSub = core
                .getRequestsManager()
                .getPlayerUpdateEvent()
                .subscribe(this::onPlayerUpdated);
        // Sheet events hide the feed while a sheet is open and recheck the data when it closes.
        sheetShowingSub = sheetContainerController
                .getHasShowedSheetEvent()
                .subscribe(this::onSheetStateChanged);
        playerRequestResEventSub = core.getWarehouseManager().getState()
                .getRequestEvent()
                .subscribe(this::onPlayerRequestResource);
        // Taking a donation refreshes the feed buttons.
        playerTakeResEventSub = core.getWarehouseManager().getState()
                .getDonationTakenEvent()
                .subscribe(this::onPlayerTakeResource);
        // When the battle banner changes state, the top group is resized first, then the feed's
        // minimum height and the clan-less area get the space left below it. For example, a
        // 768-unit screen with a 194-unit top group leaves 574 for both.
        battleController.getStateChangeEvent().subscribe(v -> {
            updateTopGroupTransform();
            feedController.setMinHeight(getHeight() - topGroup.getHeight());
            updateTopGroupPosition();

            clanLessController.setSize(getWidth(), getHeight() - topGroup.getHeight());
            clanLessController.setPosition(getWidth() / 2, 0, Align.bottom);
        });
    }

    /**
     * Expired resources are pruned first. If donations remain, the buttons refresh at once.
     * Otherwise a pending update registers the loader and fetches. Both callbacks given to
     * tryToUpdate post onWarehouseUpdated to the render thread, so the loader requester is removed
     * whichever callback runs.
     */
    private void checkForWarehouseUpdate(){
        ClansCore core = ClansCore.getInstance();
        WarehouseManager warehouseManager = core.getWarehouseManager();

        warehouseManager.checkResourcesForRemoving();

        if (warehouseManager.getState().hasDonations()) {
            onWarehouseUpdated();
        } else if (warehouseManager.getState().isNeedUpdate()){
            if (warehouseManager.getState().isNeedUpdate()) {
                // Shows this screen as a loader requester; onWarehouseUpdated removes it.
                core.getLoaderManager().addRequester(this);

                ClansCore.getInstance().getWarehouseManager()
                        .tryToUpdate(
                                () -> Gdx.app.postRunnable(this::onWarehouseUpdated),
                                () -> Gdx.app.postRunnable(this::onWarehouseUpdated));
            }
        }
    }

    // event listeners

    private void onPlayerUpdated(Player player){
        // Players below member access level see the clan-less view, and members or higher see the
        // feed. The top group is then resized and moved, because its anchor depends on whether the
        // feed is visible.
        if (player.getStatus().getAccessLevel() < UserStatus.member.getAccessLevel()) {
            clanLessController.setVisible(true);
            feedController.setVisible(false);
        } else {
            clanLessController.setVisible(false);
            feedController.setVisible(true);
        }

        updateTopGroupTransform();
        updateTopGroupPosition();
    }

    private void onSheetStateChanged(Boolean isShowing){
        // A null value counts as not showing. The feed is visible only when no sheet is open and
        // the clan-less view is hidden.
        boolean showing = Boolean.TRUE.equals(isShowing);
        feedController.setVisible(!showing && !clanLessController.isVisible());

        // While a sheet is open nothing else is refreshed. On close, the top group is repositioned
        // and the warehouse and feed data are rechecked.
        if (showing) return;

        updateTopGroupPosition();

        checkForWarehouseUpdate();
        checkForFeedUpdating();
    }

    private void onWarehouseUpdated(){
        // Called directly when donations already exist and also from the posted warehouse
        // callbacks. It clears this screen's loader request and refreshes the feed buttons.
        ClansCore.getInstance().getLoaderManager().removeRequester(this);
        feedController.updateButtons();
    }

    private void onPlayerRequestResource(Void v){

    }

    private void onPlayerTakeResource(Void v){
        feedController.updateButtons();
    }

    /**
     * The feed's height is the top group's anchor, so any change in feed size moves the top group.
     */
    private void onFeedActiveSizeChanged(){
        updateTopGroupPosition();
    }

    // end of event listeners

    private void checkForFeedUpdating(){
        // The feed line reloads only when flagged, and updateFeed clears the flag after reloading.
        if (!needUpdateFeed) return;

        updateFeed();
    }

    private void updateFeed(){
        feedController.reloadFeedLine();

        needUpdateFeed = false;
    }

    private void turnOnKeyboardFocusLosing() {
        // A capture listener receives each touch before the touched children do. Tapping anything
        // that is not a TextField clears the stage's keyboard focus. Returning false leaves the
        // touch to its normal handlers.
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!(event.getTarget() instanceof TextField)) {
                    getStage().setKeyboardFocus(null);
                }

                return false;
            }
        });
    }

    private void updateTopGroupTransform(){
        //top group
        float topHeight = scaleHelper.scale(54);

        topHeight += safeArea.top;

        //battle event height
        if (battleController.getHeight() > 0) {
            topHeight += battleController.getHeight() + scaleHelper.scale(8);
        }

        topGroup.setHeight(topHeight);

        // The header's top sits just below the safe-area inset, and the banner rests 8 scaled
        // units above the group's bottom.
        header.setPosition(topGroup.getWidth() / 2, topGroup.getHeight() - safeArea.top, Align.top);

        battleController.setPosition(topGroup.getWidth() / 2, scaleHelper.scale(8), Align.bottom);
    }

    private void updateTopGroupPosition(){
        // With the feed visible, the top group sits directly on top of the feed. Otherwise it is
        // pinned to the screen top.
        if (feedController.isVisible()) {
            topGroup.setPosition(getWidth() / 2, feedController.getHeight(), Align.bottom);
        } else {
            topGroup.setPosition(getWidth() / 2, getHeight(), Align.top);
        }
    }

    // views creation

    private void createViews() {
        // A full-screen white backdrop behind all content.
        Image base = new Image(ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().white());
        base.setFillParent(true);
        addActor(base);

        rootGroup = new Group();
        rootGroup.setSize(getWidth(), getHeight());
        addActor(rootGroup);

        // The top views are built first, because the feed's starting height subtracts the top
        // group's height.
        createTopViews();

        //feed
        feedController = new FeedController(getWidth(), getHeight() - topGroup.getHeight(), getHeight());
        feedController.applySafeArea(safeArea);
        feedController.setPosition(rootGroup.getWidth() / 2, 0, Align.bottom);
        feedController.setSizeChangeListener(this::onFeedActiveSizeChanged);
        // toBack keeps the feed below the top group and the clan-less view inside rootGroup.
        rootGroup.addActor(feedController); feedController.toBack();

        //clanless
        clanLessController = new ClanLessController();
        clanLessController.setPosition(rootGroup.getWidth() / 2, 0, Align.bottom);
        rootGroup.addActor(clanLessController);
        clanLessController.setVisible(true);

        // Both the feed and the clan-less view are visible at this point, so the top group is
        // first placed on top of the feed. Player updates fix this later.
        updateTopGroupPosition();

        //sheets
        sheetContainerController = new SheetContainerController(safeArea);
        // The sheet container is added to this controller rather than rootGroup, so sheets cover
        // the whole layout.
        addActor(sheetContainerController);

        turnOnKeyboardFocusLosing();

        // Raises the top group above the feed and the clan-less view inside rootGroup.
        topGroup.toFront();
    }

    private void createTopViews(){
        topGroup = new Group();
        topGroup.setWidth(rootGroup.getWidth());
        rootGroup.addActor(topGroup);

        Image base = new Image(ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().white());
        // A light gray fill behind the header and the banner.
        base.setColor(new Color(0xf7f7f7ff));
        base.setFillParent(true);
        topGroup.addActor(base);

        //header
        header = new ClanHeaderController(scaleHelper, l10nHelper, topGroup.getWidth() - safeArea.left - safeArea.right) {
            @Override
            protected void onClose() {
                super.onClose();
                ClanMainController.this.close();
            }
        };
        topGroup.addActor(header);

        //battle event container
        battleController = new BattleController();
        topGroup.addActor(battleController);

        // Sizes the top group now that the header and the banner both exist.
        updateTopGroupTransform();
    }

    private void addAlertsContainer(){
        // The alert container comes from the shared alert system and is stretched over the whole
        // screen.
        alertContainer = ClansCore.getInstance().getAlertSystem().getContainerActor();

        addActor(alertContainer);
        alertContainer.setSize(getWidth(), getHeight());
    }
}
