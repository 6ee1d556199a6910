/*
 * Shows a full-screen quest menu: a bottom tab bar plus a content area into which one of five tab
 * controllers (achievements, collections, league, profile, quests) is built on first use and slid
 * in. Tab-bar observables call the open methods, which pass through openController and
 * setCurrentTabController to update the bar state, emit open-state changes and listen for the
 * tab's own close event. Closing goes through closeCurrentQuestsTab, which clears the current tab
 * at once and then slides the container away. If no tab was opened during the slide, it drops the
 * back-press listener, restores the main music and disposes every tab. Making the group visible
 * picks a tab through selectTabToOpen, and safe-area changes lay the containers and buttons out
 * again.
 */
package com.torromex.digga.controller.actors.quest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.ExtraInterpolation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.CommonInfoPanelController;
import com.torromex.digga.controller.actors.quest.bottomTapBar.QuestBottomTabBar;
import com.torromex.digga.controller.actors.quest.tabControllers.AchievementsController;
import com.torromex.digga.controller.actors.quest.tabControllers.Collections.CollectionsController;
import com.torromex.digga.controller.actors.quest.tabControllers.LeagueController;
import com.torromex.digga.controller.actors.quest.tabControllers.ProfileController;
import com.torromex.digga.controller.actors.quest.tabControllers.Quests.QuestsController;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.controller.actors.shop.tabControllers.ShopTabController;
import com.torromex.digga.controller.actors.shop.tabControllers.store.StoreShopController;
import com.torromex.digga.controller.music.MusicTheme;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.collections.CollectionsManager;
import com.torromex.digga.model.core.BackPressListener;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.progression.IQuestModule;
import com.torromex.digga.model.game.entities.stars.IStarsModule;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * Acts as a back-press listener only while a tab is open: it is added when the first tab opens
 * from the closed state and removed once closing has finished.
 */
public class QuestMainController extends Group implements BackPressListener, Disposable, ISafeAreaSlave {
    private QuestBottomTabBar bottomTabBar;
    /**
     * The tab now shown, or null when the menu is closed; it is compared by identity, so reopening
     * the same instance is a no-op.
     */
    private ShopTabController currentTabController;
    private ProfileController profileController;
    private QuestsController questsController;
    private AchievementsController achievementsController;
    private LeagueController leagueController;
    private CollectionsController collectionsController;

    /**
     * Sits directly above the tab bar, and only its size and position follow the safe area.
     */
    private Group mainTabContainer;
    /**
     * The child of mainTabContainer that holds the current tab and both navigation buttons; it is
     * the actor that slides in and out.
     */
    private Group shopTabContainer;
    private Button closeTabButton;
    private Button backTabButton;

    private AssetManager assetManager;

    private Subscription achievementsOpenSubs;
    private Subscription collectionsOpenSubs;
    private Subscription leagueOpenSubs;
    private Subscription profileOpenSubs;
    private Subscription questsOpenSubs;

    private Subscription currentTabOpenShopSubscription;
    private Subscription tabCloseSub;

    private SafeArea safeArea = SafeArea.NONE;
    /**
     * Tracks whether any tab is open, so onOpenStateChanged fires only on real transitions and not
     * on switches between tabs.
     */
    private boolean hasOpenedTab = false;

    private PublishSubject<Boolean> onOpenStateChanged = PublishSubject.create();
    /**
     * Emits once per closeCurrentQuestsTab call that actually closes a tab, before the slide-out
     * animation starts.
     */
    private PublishSubject<Void> onClose = PublishSubject.create();

    /**
     * Set from the event bus and consumed in selectTabToOpen, so the requested tab opens on the
     * next setVisible(true) and not at once.
     */
    private boolean needOpenCollections = false;
    private boolean needOpenLeague = false;

    public Observable<Boolean> getOnOpenStateChanged() {
        return onOpenStateChanged;
    }

    public Observable<Void> getOnClose() {
        return onClose;
    }

    /**
     * Group and containers use childrenOnly touchability, so taps on empty space are not caught by
     * these groups themselves.
     */
    public QuestMainController(final AssetManager assetManager, CommonInfoPanelController commonInfoPanelController) {
        super();
        this.assetManager = assetManager;

        setTouchable(Touchable.childrenOnly);
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        // The bar must exist first because createShopTabContainer reads its height. The container
        // is added after the bar, so the bar is moved back to the front to draw above it.
        createLandingBottomTabBar(assetManager);
        createShopTabContainer(assetManager);
        bottomTabBar.toFront();

        // Lets the shared info panel close the open tab and then hide itself.
        commonInfoPanelController.setCloseCurrentWindow(() -> {
            closeCurrentQuestsTab();
            commonInfoPanelController.setVisible(false);
        });

        // These handlers only raise flags. Nothing opens until selectTabToOpen reads them.
        GlobalEventBus.subscribeOnEvent(212, () -> {
            needOpenCollections = true;
        });
        GlobalEventBus.subscribeOnEvent(213, () -> {
            needOpenLeague = true;
        });
    }

    /**
     * Duplicate calls with the current value return early without emitting.
     */
    private void setOpen(boolean open) {
        if(this.hasOpenedTab == open) {
            return;
        }

        this.hasOpenedTab = open;
        this.onOpenStateChanged.onNext(open);
    }

    /**
     * Keeps the tab bar, the open state and the close subscription in step with the shown tab.
     * Passing null means the menu is closing.
     */
    private void setCurrentTabController(ShopTabController controller) {
        if(this.currentTabController == controller) {
            return;
        }

        if(currentTabOpenShopSubscription != null) {
            currentTabOpenShopSubscription.unsubscribe();
            currentTabOpenShopSubscription = null;
        }

        // Switching from one tab to another leaves the open state true. Only null-to-tab and
        // tab-to-null transitions change it.
        if(controller != null && this.currentTabController == null) {
            setOpen(true);
        } else if(controller == null) {
            setOpen(false);
        }

        // The bar state comes from the ShopState stored as the controller's user object by the
        // create methods.
        bottomTabBar.setState(controller != null ? (ShopState) controller.getUserObject() : ShopState.Closed);
        this.currentTabController = controller;

        // The old tab's close subscription is dropped before a new one is made, so only the
        // current tab can trigger a close.
        if(tabCloseSub != null) {
            tabCloseSub.unsubscribe();
            tabCloseSub = null;
        }

        if(controller != null) {
            // postRunnable defers the close to the render thread's next frame instead of running
            // it while the tab is still emitting its own event.
            tabCloseSub = controller.getCloseEventObservable().subscribe(tabAlias -> Gdx.app.postRunnable(this::closeCurrentQuestsTab));
        }
    }

    private void createLandingBottomTabBar(AssetManager assetManager) {
        bottomTabBar = new QuestBottomTabBar(assetManager);
        bottomTabBar.setPosition(0, 0);

        achievementsOpenSubs = bottomTabBar.getAchievementsOpenEventObservable().subscribe(this::openAchievements);
        collectionsOpenSubs = bottomTabBar.getCollectionsOpenEventObservable().subscribe(this::openCollections);
        leagueOpenSubs = bottomTabBar.getLeagueOpenEventObservable().subscribe(this::openLeague);
        profileOpenSubs = bottomTabBar.getProfileOpenEventObservable().subscribe(this::openProfile);
        questsOpenSubs = bottomTabBar.getQuestsOpenEventObservable().subscribe(this::openQuests);

        addActor(bottomTabBar);
    }

    private void createShopTabContainer(AssetManager assetManager) {
        mainTabContainer = new Group();

        mainTabContainer.setTouchable(Touchable.childrenOnly);
        // Subtracting one scaled unit makes the container overlap the bar slightly. For example, a
        // bar 100 high with scale(1) = 1 puts the container at y = 99 with height getHeight() -
        // 99.
        float bottomTabBarHeight = bottomTabBar.getHeight() - ScaleHelper.scale(1);
        mainTabContainer.setSize(getWidth(), getHeight() - bottomTabBarHeight);
        mainTabContainer.setPosition(0, bottomTabBarHeight);

        addActor(mainTabContainer);

        shopTabContainer = new Group();

        shopTabContainer.setTouchable(Touchable.childrenOnly);
        shopTabContainer.setSize(mainTabContainer.getWidth(), mainTabContainer.getHeight());
        shopTabContainer.setPosition(0, 0);

        mainTabContainer.addActor(shopTabContainer);

        final TextureAtlas defaultSpritePack = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        TextureRegionDrawable closeDrawable = new TextureRegionDrawable(defaultSpritePack.findRegion("navigation_button_close"));
        closeTabButton = new TintFixedSizeButton(closeDrawable);
        ScaleHelper.setSize(closeTabButton, 55, 55);
        // The close button's top-left corner is inset 10 scaled units from the container's
        // top-left.
        closeTabButton.setPosition(ScaleHelper.scale(10), shopTabContainer.getHeight() - ScaleHelper.scale(10), Align.topLeft);
        closeTabButton.setVisible(false);
        closeTabButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                closeCurrentQuestsTab();
            }
        });
        // The back button takes the close button's size and spot and starts hidden. Only
        // showCurrentTabController re-adds it above the tab.
        TextureRegionDrawable backDrawable = new TextureRegionDrawable(defaultSpritePack.findRegion("navigation_button_left"));
        backTabButton = new TintFixedSizeButton(backDrawable);
        backTabButton.setSize(closeTabButton.getWidth(), closeTabButton.getHeight());
        backTabButton.setPosition(closeTabButton.getX(), closeTabButton.getY());
        backTabButton.setVisible(false);
        backTabButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);
            }
        });

        shopTabContainer.addActor(closeTabButton);
        shopTabContainer.addActor(backTabButton);
    }

    /**
     * Builds the tab lazily and only once; each tab is sized to shopTabContainer at creation. The
     * tab lives until destroyAllScreen nulls it, and the other create methods follow the same
     * pattern.
     */
    private void createAchievements() {
        if(achievementsController != null) {
            return;
        }

        achievementsController = new AchievementsController(shopTabContainer.getWidth(), shopTabContainer.getHeight(), assetManager);
        // This user object is what setCurrentTabController casts to ShopState for the tab bar.
        achievementsController.setUserObject(ShopState.Achievements);
    }

    private void createCollections() {
        if(collectionsController != null) {
            return;
        }

        collectionsController = new CollectionsController(shopTabContainer.getWidth(), shopTabContainer.getHeight(), assetManager);
        collectionsController.setUserObject(ShopState.Collections);
    }

    private void createLeague() {
        if(leagueController != null) {
            return;
        }

        leagueController = new LeagueController(shopTabContainer.getWidth(), shopTabContainer.getHeight(), assetManager);
        leagueController.setUserObject(ShopState.League);
    }

    private void createProfile() {
        if(profileController != null) {
            return;
        }

        profileController = new ProfileController(shopTabContainer.getWidth(), shopTabContainer.getHeight(), assetManager);
        profileController.setUserObject(ShopState.Profile);
    }

    private void createQuests() {
        if (questsController != null) {
            return;
        }

        questsController = new QuestsController(shopTabContainer.getWidth(), shopTabContainer.getHeight(), assetManager);
        questsController.setUserObject(ShopState.Quests);
    }

    /**
     * The tab-bar observables and selectTabToOpen (with null) both call the open methods. Each one
     * builds the tab if needed, shows it and records it in UIStack.
     */
    private void openAchievements(Void v) {
        createAchievements();
        openController(achievementsController);
        UIStack.onOpen(UIStack.Controller.AchievementsQuestMenu);
    }

    private void openCollections(Void v) {
        createCollections();
        openController(collectionsController);
        UIStack.onOpen(UIStack.Controller.CollectionsQuestMenu);
    }

    private void openLeague(Void v) {
        createLeague();
        openController(leagueController);
        UIStack.onOpen(UIStack.Controller.LeagueQuestMenu);
    }

    private void openProfile(Void v) {
        createProfile();
        openController(profileController);
        UIStack.onOpen(UIStack.Controller.ProfileQuestMenu);
    }

    private void openQuests(Void v) {
        createQuests();
        openController(questsController);
        UIStack.onOpen(UIStack.Controller.QuestsQuestMenu);
    }

    /**
     * Replacing an open tab swaps it in without animation and tells UIStack the previous one
     * closed. Opening from the closed state registers the back-press listener, starts the shop
     * music and slides the container in.
     */
    private void openController(ShopTabController shopTabController) {
        if(currentTabController == shopTabController) {
            return;
        }

        // This analytics call fires only when the outgoing tab is a StoreShopController.
        if(currentTabController instanceof StoreShopController) {
            CoreManager.getInstance().getAnalyticsManager().onOpenStoreShop();
        }

        ShopTabController lastController = null;
        if(currentTabController != null) {
            lastController = currentTabController;
            // The old tab is removed before the new one is made current. showCurrentTabController
            // then clears the container anyway.
            shopTabContainer.removeActor(currentTabController);
            UIStack.controllerClosed();
        } else {
            CoreManager.getInstance().getBackPressManager().addBackPressListener(this);
            AudioHelper.enableMusicImmediately(MusicTheme.ShopTheme);
        }

        setCurrentTabController(shopTabController);

        if(lastController != null) {
            showCurrentTabController();
        } else {
            showCurrentTabControllerAnimated();
        }
    }

    public void closeCurrentQuestsTab(Void v) {
        closeCurrentQuestsTab();
    }

    /**
     * The order sets the priority: a league or collections request from the event bus, then quests with
     * something to claim, then collections with rewards, then a league reward. Anything else falls
     * back to the quests tab.
     */
    private void selectTabToOpen() {
        // The league was requested through the event bus (the clans' league banner)
        if(needOpenLeague) {
            needOpenLeague = false;
            openLeague(null);
            return;
        }

        // The priority checks after the league request run only once the tutorial reports the
        // quests tab as shown. Until then the collections flag stays set and the quests tab opens.
        if(CoreManager.getInstance().getTutorialManager().getState().isQuestsTabShowed()) {

            IQuestModule questModule = CoreManager.getInstance().getGameManager().getState().getProgression().questModule();
            // The stars module is read through the same quest module, so starsModule and
            // questModule.getStarsModule() come from the same module.
            IStarsModule starsModule = CoreManager.getInstance().getGameManager().getState().getProgression().questModule().getStarsModule();


            // Collections were requested through the event bus
            if(needOpenCollections) {
                openCollections(null);
                needOpenCollections = false;
                return;
            }

            // Quests win when the module is active and has completed quests, enabled ads or a gift
            // ready.
            if(questModule.isActivated() && (questModule.hasCompletedQuests() || questModule.getStarsModule().getAds().isEnabled() || starsModule.canGiveGift())) {
                openQuests(null);
                return;
            }

            CollectionsManager collectionsManager = CoreManager.getInstance().getCollectionsManager();
            // Collections win when they are unlocked and have either a completed collection or
            // cleaned items not yet taken.
            if(collectionsManager.isUnlocked() && (!collectionsManager.getCompleteCollections().isEmpty() || !collectionsManager.getCleanedNotTakenItems().isEmpty())) {
                openCollections(null);
                return;
            }

            if (CoreManager.getInstance().getFriendsManager().isAvailableLeagueReward()) {
                openLeague(null);
                return;
            }
        } else if(CoreManager.getInstance().getTutorialManager().getState().isQuestNextCompleted()) {
            CoreManager.getInstance().getTutorialManager().questsTabShowed();
        }

        openQuests(null);
    }

    private void closeCurrentQuestsTab() {
        // A no-op when nothing is open, so a back press and a button tap in the same frame close
        // only once.
        if(currentTabController == null) {
            return;
        }

        if(currentTabController instanceof StoreShopController) {
            CoreManager.getInstance().getAnalyticsManager().onCloseQuests();
        }

        final ShopTabController tabClosedController = currentTabController;
        // State is cleared at once, so the bar shows Closed and open-state false are emitted
        // before the slide-out begins.
        setCurrentTabController(null);
        UIStack.controllerClosed();

        onClose.onNext(null);
        // Runs after the 0.2 s slide. Opening a tab from the closed state calls clearActions on
        // the container, which cancels this callback. If it does run while another tab is current,
        // only the old actor is removed and the teardown is skipped.
        hideCurrentController(() -> {
            if(currentTabController == tabClosedController) {
                return;
            }

            shopTabContainer.removeActor(tabClosedController);
            if(currentTabController != null) {
                return;
            }

            closeTabButton.setVisible(false);
            CoreManager.getInstance().getBackPressManager().removeBackPressListener(this);

            AudioHelper.enableMusicImmediately(MusicTheme.MainTheme);
            // Disposing every tab means each one is rebuilt fresh the next time it opens.
            destroyAllScreen();
        });
    }

    /**
     * Each time the group becomes visible it logs analytics and picks a tab, unless
     * RouletteTutorial is on top of UIStack. Hiding does not close the current tab.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible && UIStack.peek() != UIStack.Controller.RouletteTutorial) {
            CoreManager.getInstance().getAnalyticsManager().onOpenQuests();

            selectTabToOpen();
        }
    }

    private void showCurrentTabController() {
        // clearChildren() drops every child, so both navigation buttons are added back after the tab. They
        // keep to the top because the tab is moved to index 0.
        shopTabContainer.clearChildren();
        shopTabContainer.addActor(currentTabController);
        shopTabContainer.addActor(closeTabButton);
        shopTabContainer.addActor(backTabButton);
        currentTabController.setPosition(0, 0);
        currentTabController.setZIndex(0);
        // The close button is hidden again only in the close callback once the menu is fully shut.
        closeTabButton.setVisible(true);
    }

    private void showCurrentTabControllerAnimated() {
        showCurrentTabController();

        shopTabContainer.clearActions();
        // The start point is the container height plus the bar height below zero, fully off-screen
        // under the bar. For example, 800 + 100 gives y = -900, and the container springs to 0
        // over 0.5 s.
        shopTabContainer.setY(-shopTabContainer.getHeight() - bottomTabBar.getHeight());
        shopTabContainer.addAction(Actions.moveTo(0, 0, 0.5f, ExtraInterpolation.smoothSpring));
    }

    private void hideCurrentController(final Runnable callback) {
        // The container snaps to 0 first, so the slide always starts from the resting spot. It
        // then moves to the same off-screen y as the open animation.
        shopTabContainer.setY(0);
        shopTabContainer.addAction(
                Actions.sequence(
                        Actions.moveTo(0, -shopTabContainer.getHeight() - bottomTabBar.getHeight(), 0.2f, Interpolation.pow2Out),
                        Actions.run(() -> {
                            if(callback != null) {
                                callback.run();
                            }
                        })
                )
        );
    }

    private void destroyAllScreen() {
        if(achievementsController != null) {
            achievementsController.dispose();
            achievementsController = null;
        }

        if(collectionsController != null) {
            collectionsController.dispose();
            collectionsController = null;
        }

        if(leagueController != null) {
            leagueController.dispose();
            leagueController = null;
        }

        if(profileController != null) {
            profileController.dispose();
            profileController = null;
        }

        if (questsController != null) {
            questsController.dispose();
            questsController = null;
        }
    }

    /**
     * Always returns true, so the press is consumed even when nothing closes. Presses are ignored
     * until the warehouse-sell tutorial step is done.
     */
    @Override
    public boolean onBackPressed() {
        if(!CoreManager.getInstance().getTutorialManager().getState().isWarehouseSellCompleted()) {
            return true;
        }

        // Presses are ignored while the container is sliding, so a close cannot start in the
        // middle of an animation.
        if(!shopTabContainer.hasActions()) {
            closeCurrentQuestsTab();
        }
        return true;
    }

    @Override
    public void dispose() {
        // Tabs are disposed first, then the bar, then the subscriptions to the bar's open events.
        destroyAllScreen();

        if(bottomTabBar != null) {
            bottomTabBar.dispose();
        }

        if(currentTabOpenShopSubscription != null) {
            currentTabOpenShopSubscription.unsubscribe();
            currentTabOpenShopSubscription = null;
        }

        if(achievementsOpenSubs != null) {
            achievementsOpenSubs.unsubscribe();
            achievementsOpenSubs = null;
        }

        if(collectionsOpenSubs != null) {
            collectionsOpenSubs.unsubscribe();
            collectionsOpenSubs = null;
        }

        if(leagueOpenSubs != null) {
            leagueOpenSubs.unsubscribe();
            leagueOpenSubs = null;
        }

        if(profileOpenSubs != null) {
            profileOpenSubs.unsubscribe();
            profileOpenSubs = null;
        }

        if(questsOpenSubs != null) {
            questsOpenSubs.unsubscribe();
            questsOpenSubs = null;
        }
    }

    /**
     * The bar takes the safe area first because its height may change, and that height feeds the
     * container layout below.
     */
    private void refresh() {
        bottomTabBar.applySafeArea(safeArea);

        float bottomTabBarHeight = bottomTabBar.getHeight() - ScaleHelper.scale(1);
        // The top inset shrinks the container from above, and its bottom stays one scaled unit
        // inside the bar.
        mainTabContainer.setHeight(getHeight() - bottomTabBarHeight - safeArea.top);
        mainTabContainer.setPosition(0, bottomTabBarHeight);

        shopTabContainer.setSize(mainTabContainer.getWidth(), mainTabContainer.getHeight());
        shopTabContainer.setPosition(0, 0);
        // The close button moves right by the left inset, and the back button follows it to the
        // same spot.
        closeTabButton.setPosition(ScaleHelper.scale(10) + safeArea.left, shopTabContainer.getHeight() - ScaleHelper.scale(10), Align.topLeft);

        backTabButton.setPosition(closeTabButton.getX(), closeTabButton.getY());
    }

    /**
     * Stores the area before refresh, which reads the field rather than the parameter.
     */
    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
        refresh();
    }
}
