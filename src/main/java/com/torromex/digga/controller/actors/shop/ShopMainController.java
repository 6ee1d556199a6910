/*
 * Builds and runs the shop screen as a scene2d Group: a bottom tab bar, a container above it that
 * shows one tab controller at a time, a close/back button pair, and a parts-shop panel that slides
 * in from the right. Tab controllers are created on first open, switched through openController
 * and setCurrentTabController, and all disposed once the last tab has closed, so the next open
 * rebuilds them. Rx subjects publish the shop's open/closed state, teleport requests and warehouse
 * income to outside listeners. Tutorial hooks show the engine-close alert and the teleport welcome
 * notifier once their conditions are met.
 */
package com.torromex.digga.controller.actors.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.ExtraInterpolation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.GlobalEventBus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.shop.bottomTapBar.ShopBottomTabBar;
import com.torromex.digga.controller.actors.shop.parts.PartsShopController;
import com.torromex.digga.controller.actors.shop.tabControllers.ShopTabController;
import com.torromex.digga.controller.actors.shop.tabControllers.artifacts.ArtifactsShopController;
import com.torromex.digga.controller.actors.shop.tabControllers.leveling.LevelingShopController;
import com.torromex.digga.controller.actors.shop.tabControllers.pets.PetShopController;
import com.torromex.digga.controller.actors.shop.tabControllers.store.StoreShopController;
import com.torromex.digga.controller.actors.shop.tabControllers.warehouse.WarehouseShopController;
import com.torromex.digga.controller.music.MusicTheme;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.digga.controller.objectCollecting.ObjectCollector;
import com.torromex.digga.model.core.BackPressListener;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.TeleportNotifier;

import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * Root actor spanning the whole game area; the group itself ignores touches and only its children
 * receive them, so empty space does not block input.
 */
public class ShopMainController extends Group implements BackPressListener, Disposable, ISafeAreaSlave {

    private static final String LOG_TAG = "ShopMainController";

    //region -----Properties-----

    //safe area
    private SafeArea safeArea = SafeArea.NONE;

    //assets
    private AssetManager assetManager;

    //big buttons at the bottom
    private ShopBottomTabBar bottomTabBar;
    //tab controllers
    private ShopTabController currentTabController;
    private LevelingShopController levelingController;
    /**
     * The bottom-bar button subscriptions below stay active for the whole life of this actor and
     * are released only in dispose.
     */
    private Subscription levelingOpenSubs;
    private ArtifactsShopController artifactsController;
    private Subscription artifactsOpenSubs;
    private WarehouseShopController warehouseController;
    private Subscription warehouseOpenSubs;
    private StoreShopController storeController;
    private Subscription shopOpenSubs;
    private PetShopController petsController;
    private Subscription petsOpenSub;
    private Subscription clansOpenSubs;

    /**
     * Bound to the artifacts controller; it is replaced whenever that controller is recreated and
     * dropped in destroyAllScreen.
     */
    private Subscription teleportOpenSub; // подписка на сигнал об открытии телепорта
    //parts of UI
    private Group mainTabContainer; // container above the bottom tab bar
    // TODO: как только мы добавить еще хотя бы вторую таб-контрол-лабу, контейнер надо будет сделать кастомным
    private Group shopTabContainer;
    /**
     * The close and back buttons share one position, and only one is visible at a time; back shows
     * while the parts panel is open.
     */
    private Button closeTabButton;
    private Button backTabButton;

    /**
     * Created on the first openPartsShop and destroyed in destroyAllScreen.
     */
    private PartsShopController partsShopController;

    //subscriptions
    private Subscription currentTabOpenShopSubscription;
    private Subscription tabCloseSub;
    /**
     * Emits true when the first tab opens and false when the last one closes; setOpen suppresses
     * repeats.
     */
    private PublishSubject<Boolean> onOpenStateChanged = PublishSubject.create();
    private PublishSubject<Void> openTeleportRequestEvent = PublishSubject.create(); // сигнал о необходимости телепортации
    private PublishSubject<CollectableObject> onIncomeEvent = PublishSubject.create();
    private boolean hasOpenedTab = false;

    private TeleportNotifier teleportNotifier;


    //endregion


    //region -----Initialize-----
    private Subscription tutorialCloseSub;

    /**
     * The tab container is built after the bar because its height comes from the bar height;
     * toFront then draws the bar over the container as it slides beneath.
     */
    public ShopMainController(final AssetManager assetManager) {
        this.assetManager = assetManager;

        //--- MAIN SETTINGS ---
        setTouchable(Touchable.childrenOnly);
        //размеры
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        createLandingBottomTabBar(assetManager);
        createShopTabContainer(assetManager);
        bottomTabBar.toFront();

        // если установка двигателей еще не пройдена, ожидаем ее завершения
        if (!CoreManager.getInstance().getTutorialManager().getState().isEnginesInstallCompleted()) {
            // The handler runs its body once: it clears the field, and any later delivery finds
            // null and returns.
            tutorialCloseSub = CoreManager.getInstance().getTutorialManager().getEngineInstallEvent().subscribe(s -> {
                        if (tutorialCloseSub == null) {
                            return;
                        }
                        tutorialCloseSub.unsubscribe();
                        tutorialCloseSub = null;
                        // The close button is passed to the alert as its target.
                        CoreManager.getInstance().getAlertManager().showEnginesCloseTutorialAlert(closeTabButton);
                    }
            );
        }
    }
    //endregion
    public Observable<Boolean> getOnOpenStateChanged() {
        // Returned as an Observable so callers can subscribe but cannot emit.
        return onOpenStateChanged;
    }
    public Observable<Void> getOpenTeleportRequestEvent() {
        return openTeleportRequestEvent;
    }
    public Observable<CollectableObject> getIncomeEvent() {
        return onIncomeEvent;
    }



    //region -----TabСontroller contructors-----

    private boolean isOpen(){
        return hasOpenedTab;
    }

    /**
     * Returns early when the state is unchanged, so subscribers see only real transitions. The
     * recheck at the end can only start the teleport tutorial after a close, because the check
     * requires the shop to be closed.
     */
    private void setOpen(boolean isOpen){
        if(hasOpenedTab == isOpen){
            return;
        }
        hasOpenedTab = isOpen;
        onOpenStateChanged.onNext(hasOpenedTab);
        checkTeleportTutorialStart();
    }

    /**
     * The only place the current tab changes. Order matters: drop the old parts subscription,
     * update the open state while currentTabController still holds the old value, update the bar,
     * assign, then rebind both subscriptions.
     */
    private void setCurrentTabController(ShopTabController tabController){

        if(currentTabController == tabController){
            return;
        }

        if(currentTabOpenShopSubscription != null) {
            currentTabOpenShopSubscription.unsubscribe();
            currentTabOpenShopSubscription = null;
        }
        // Examples: null to Store sets open true; Store to Pets leaves it unchanged; Store to null
        // sets it false.
        if(tabController != null && currentTabController == null){
            setOpen(true);
        }else if(tabController == null){
            setOpen(false);
        }
        // The bar state is read from the tab's userObject, which each create method sets to its
        // ShopState.
        bottomTabBar.setState(tabController != null ? (ShopState)tabController.getUserObject() : ShopState.Closed);

        currentTabController = tabController;

        if(tabController != null) {
            currentTabOpenShopSubscription = currentTabController.getOpenPartsShopEventObservable().subscribe(this::openPartsShop);
        }

        if(tabCloseSub != null){
            tabCloseSub.unsubscribe();
            tabCloseSub = null;
        }
        if(tabController != null){

            // The close is posted to the next frame instead of running inside the emission.
            tabCloseSub = currentTabController.getCloseEventObservable().subscribe(x ->  Gdx.app.postRunnable(this::closeCurrentShopTab));

        }
    }
    //endregion


    //region -----Create UI-----
    private void createLandingBottomTabBar(AssetManager assetManager){
        // The bar sits at the origin; its height later sets where the tab container begins.
        bottomTabBar = new ShopBottomTabBar(assetManager);
        bottomTabBar.setPosition(0, 0);
        // TODO: избавиться от подписок, с помощью одного общего эвента из вьюхи

        // подписка на кнопки левелинга
        levelingOpenSubs = bottomTabBar.getLevelingOpenEventObservable().subscribe(this::openLeveling);

        // подписка на кнопку клана
        clansOpenSubs = bottomTabBar.getClansOpenEventObservable().subscribe(this::openClans);

        // подписка на кнопки склада
        warehouseOpenSubs = bottomTabBar.getWarehouseOpenEventObservable().subscribe(this::openWarehouse);

        // подписка на кнопки магазина
        shopOpenSubs = bottomTabBar.getStoreOpenEventObservable().subscribe(this::openStore);

        // подписка на кнопки артефктов
        artifactsOpenSubs = bottomTabBar.getArtifactsOpenEventObservable().subscribe(this::openArtifacts);

        // подписка на кнопку паков ультра-поинтов
        GlobalEventBus.subscribeOnEvent(1007, () -> {
            // Bus event 1007 closes any open parts panel first, then opens the store scrolled to
            // its packs.
            closePartsShop();
            openPacksInStore();
        });

        // подписка на кнопку магин ультра-поинтов
        GlobalEventBus.subscribeOnEvent(1006, () -> {
            // Bus event 1006 does the same but opens the store scrolled to the top.
            closePartsShop();
            openStore();
        });

        // подписка на событие открытия шопа пета с главного экрана
        GlobalEventBus.subscribeOnEvent(210, () -> Gdx.app.postRunnable(() -> {
            // Unlike the two handlers above, this one is deferred to the next frame before it
            // closes the parts panel and opens the pet tab.
            closePartsShop();
            openPets();
        }));

        // Everything below wires the teleport tutorial and is skipped when it is already
        // completed; shopTeleportTutorialSub then stays null.
        addActor(bottomTabBar);

        if(CoreManager.getInstance().getTutorialManager().getState().isTeleportTutorialCompleted()){
            return;
        }
        shopTeleportTutorialSub = new CompositeSubscription();

        shopTeleportTutorialSub.add(
                CoreManager.getInstance().getGameManager().getLevelsUpdatedEvent().subscribe((x) -> {
                    // Rechecks whenever levels update, since the current level decides whether the
                    // tutorial can start.
                    checkTeleportTutorialStart();
                })
        );

        shopTeleportTutorialSub.add(
                CoreManager.getInstance().getAlertManager().getHasOpenedAlertEvent().filter(bool -> !bool).subscribe((x) -> {
                    checkTeleportTutorialStart();
                })
        );


        // Checks once right away, in case the conditions already hold.
        checkTeleportTutorialStart();
    }

    private CompositeSubscription shopTeleportTutorialSub;

    /**
     * Starts the teleport welcome only when all of these hold: teleport is enabled, a current
     * level exists, the shop is closed, the level id lies inclusively within [min, max], the level
     * is not a girder, the welcome is not yet completed, and no alert is open. Example: with min 5
     * and max 10, id 7 passes and id 11 fails.
     */
    private void checkTeleportTutorialStart(){

        Level currentLevel = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel();
        GameConfiguration gameConfiguration = GameConfiguration.getInstance();
        if(gameConfiguration.getTeleportData().isEnabled() && currentLevel != null && !isOpen() &&
                gameConfiguration.getTeleportData().getLevelIdMin() <= currentLevel.getIdentifier() &&
                currentLevel.getIdentifier() <= gameConfiguration.getTeleportData().getLevelIdMax() &&
                !currentLevel.getLevelData().isGirder() && !CoreManager.getInstance().getTutorialManager().getState().isTeleportWelcomeCompleted() &&
                !CoreManager.getInstance().getAlertManager().hasOpenAlert()){

            CoreManager.getInstance().getTutorialManager().invokeTeleportEvent();
            // Marking the welcome completed makes every later call fail the check, so the event
            // and notifier are produced once.
            CoreManager.getInstance().getTutorialManager().completeTeleportWelcome();
            //отписываемся т.к. больше не нужно, а если не отписаться окно откроется еще раз
            if(shopTeleportTutorialSub != null){
                shopTeleportTutorialSub.unsubscribe();
                shopTeleportTutorialSub = null;
            }

            //"вбиваем" попап телепорта

            createTeleportNotifier();

        }
    }

    /**
     * Created only when the welcome starts; openArtifacts and dispose discard it.
     */
    private void createTeleportNotifier(){
        teleportNotifier = new TeleportNotifier(assetManager);
        // Anchored by its bottom-left corner at a fifth of the game width and 46 scaled units up.
        teleportNotifier.setPosition(DiggerGame.getGameWidth() / 5.0f, ScaleHelper.scale(46), Align.bottomLeft);
        addActor(teleportNotifier);
    }

    // создает общий контейнер для табов (фон + кнопка) и для самого текущего таба
    private void createShopTabContainer(AssetManager assetManager){
        // The container holds one tab plus the close and back buttons; it is the actor that slides
        // during open and close.
        mainTabContainer = new Group();

        mainTabContainer.setTouchable(Touchable.childrenOnly);

        // The container overlaps the bar by one scaled unit. Example: a bar 120 high gives y = 119
        // and a height of gameHeight - 119.
        float mainTabSize = bottomTabBar.getHeight() - ScaleHelper.scale(1);
        final float y = mainTabSize;
        mainTabContainer.setSize(getWidth(), getHeight() - y);
        mainTabContainer.setPosition(0, y);
        addActor(mainTabContainer);

        float mainContentWidth = mainTabContainer.getWidth();
        float mainContentHeight = mainTabContainer.getHeight();
        shopTabContainer = new Group();
        shopTabContainer.setTouchable(Touchable.childrenOnly);
        shopTabContainer.setSize(mainContentWidth, mainContentHeight);
        shopTabContainer.setPosition(0, 0);
        mainTabContainer.addActor(shopTabContainer);

        TextureAtlas sprites = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        TextureRegionDrawable closeDrawable = new TextureRegionDrawable(sprites.findRegion("navigation_button_close"));
        closeTabButton = new TintFixedSizeButton(closeDrawable);
        ScaleHelper.setSize(closeTabButton, 55f, 55f);
        // The top-left corner sits 10 scaled units in from the left and down from the container's
        // top.
        closeTabButton.setPosition(ScaleHelper.scale(10), shopTabContainer.getHeight() - ScaleHelper.scale(10), Align.topLeft);
        closeTabButton.setVisible(false);
        closeTabButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // A tap closes the whole tab; the slide and cleanup happen in closeCurrentShopTab.
                closeCurrentShopTab();
            }
        });

        TextureRegionDrawable backDrawable = new TextureRegionDrawable(sprites.findRegion("navigation_button_left"));
        backTabButton = new TintFixedSizeButton(backDrawable);
        // Copies the close button's size and position so the two swap in place.
        backTabButton.setSize(closeTabButton.getWidth(), closeTabButton.getHeight());
        backTabButton.setPosition(closeTabButton.getX(), closeTabButton.getY());
        backTabButton.setVisible(false);
        backTabButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // A back tap leaves the tab open and only slides the parts panel away.
                closePartsShop();
            }
        });

        // Added after the content so they draw on top; showCurrentTabController re-adds them in
        // the same order.
        shopTabContainer.addActor(closeTabButton);
        shopTabContainer.addActor(backTabButton);
    }

    private void createPartsShopController(){
        // Sized to the full width and the height minus the top inset, and added to this group
        // rather than the tab container; added after the bar and container, it draws over both.
        partsShopController = new PartsShopController(getWidth(), getHeight() - safeArea.top, assetManager);
        partsShopController.setVisible(false);
        partsShopController.applySafeArea(safeArea);
        addActor(partsShopController);
    }

    //TODO: возможно стоит пересмотреть следующие два метода на предмет потенциальной ошибки
    // (он вызывается каждый раз при переключении таба)

    // создает и наполняет контент левелинга
    private void createLeveling(){
        // An existing leveling tab is refreshed with update instead of being rebuilt.
        if (levelingController != null) {
            //update button using levels count
            levelingController.update();
            return;
        }

        levelingController = new LevelingShopController(shopTabContainer.getWidth(), shopTabContainer.getHeight(),
        assetManager);
        levelingController.setUserObject(ShopState.Leveling);
        // A pets request from inside leveling switches the shop to the pet tab.
        petsOpenSub = levelingController
                .getPetsOpenEventObservable()
                .subscribe((x)->{
                    openPets();
                });
    }

    // создает и наполняет контент артефактов
    private void createArtifacts(){
        if (artifactsController != null) {
            return; // TODO: Возможно стоит проапдейтить
        }
        artifactsController = new ArtifactsShopController(shopTabContainer.getWidth(), shopTabContainer.getHeight(),
                assetManager);

        // The previous teleport subscription is dropped before the new controller's event is
        // bound.
        if (teleportOpenSub != null && !teleportOpenSub.isUnsubscribed())
            teleportOpenSub.unsubscribe();
        teleportOpenSub = artifactsController.getTeleportOpenedEvent().subscribe((x) -> {
            teleportOpenRequest();
        });

        artifactsController.setUserObject(ShopState.Artifacts);
    }

    // создает и наполняет контент склада
    private void createWarehouse(){
        if (warehouseController != null) {
            warehouseController.update(); // TODO: проверить, возможно он не нужен тут
            return;
        }
        // The warehouse reports collected objects through this callback, which forwards each one
        // to onIncomeEvent.
        warehouseController = new WarehouseShopController(shopTabContainer.getWidth(), shopTabContainer.getHeight(),
                assetManager, collectableObject -> onIncomeEvent.onNext(collectableObject));
        warehouseController.setUserObject(ShopState.Warehouse);
    }

    // создает и наполняет контент магазина
    private void createStore(){
        if (storeController != null) {
            // An existing store is reused as it is.
            return; // шоп не будет обновляться каждый раз, поэтому в случае уже существования шопа его пересоздавать не нужно
        }
        storeController = new StoreShopController(shopTabContainer.getWidth(), shopTabContainer.getHeight(),
                assetManager);
        storeController.setUserObject(ShopState.Store);
    }

    // создает и наполняет контент магазина пета
    private void createPets(){
        // An existing pet tab is reused as it is.
        if (petsController != null) {
            return;
        }
        petsController = new PetShopController(shopTabContainer.getWidth(), shopTabContainer.getHeight(), assetManager);
        petsController.setUserObject(ShopState.Pets);
    }

    //endregion

    //region -----Show tab-----
    private void openClans(Void v) {
        // всегда закрываем текущий шоп если кликнули по кнопке кланов
        closeCurrentShopTab();

        // если кланы еще недоступны - показываем соответсвующее предупреждение
        if (!ClansCore.getInstance().isClansAvailable()){
            // Clans unavailable: a negative in-game notification is built from a localized
            // template, and a missing template shows nothing.
            String localizedString = LocalizationManager.get("CLANS_AVAILABILITY_NOTIFICATION");
            if (localizedString == null) return; // защита локализованной строки от null
            // добавляем параметр - кол-во очков, необходимое для открытия кланов
            String notificationString = String.format(Locale.ENGLISH, localizedString, ClansConfiguration.getInstance().getClanEnableScore().intValue());
            // создаем изи нотификацию
            GameNotification warningNotification = new GameNotification(GameNotification.NotificationType.Negative, notificationString);
            // The template is filled with the clan enable score truncated to an int and formatted
            // under Locale.ENGLISH.
            CoreManager.getInstance().getIngameNotificationManager().addNotification(warningNotification);
        } else {
            // Clans available: play the tap sound and show the clan alert; the shop tab was
            // already closed in either case.
            AudioHelper.playSound(SoundType.tap);
            CoreManager.getInstance().getAlertManager().showClanAlert();
        }
    }

    public void openLevelling() {
        // Public entry point; the Void parameter exists only to match the Rx subscriber signature,
        // so null is passed.
        openLeveling(null);
    }

    private void openLeveling(Void v) {
        createLeveling();
        openController(levelingController);


        // Each open records its screen on UIStack after the switch; every close or tab swap calls
        // UIStack.controllerClosed.
        UIStack.onOpen(UIStack.Controller.LevelingShop);
    }

    public void openArtifacts() {
        openArtifacts(null);
    }

    private void openArtifacts(Void v) {
        // Opening artifacts removes the teleport welcome notifier.
        if(teleportNotifier != null){
            teleportNotifier.dispose();
            teleportNotifier = null;
        }
        createArtifacts();
        openController(artifactsController);

        UIStack.onOpen(UIStack.Controller.ArtifactsShop);
    }

    private void openWarehouse(Void v) {
        createWarehouse();
        openController(warehouseController);

        UIStack.onOpen(UIStack.Controller.Warehouse);
    }

    /**
     * openStore(null) ensures storeController exists, so the scroll call that follows has a
     * target.
     */
    public void openPacksInStore() {
        openStore(null);
        storeController.scrollToPacks();
    }

    public void openStore() {
        openStore(null);
        storeController.scrollToTop();
    }

    private void openStore(Void v) {
        createStore();
        openController(storeController);

        UIStack.onOpen(UIStack.Controller.Store);
    }

    public void openPets() {
        openPets(null);
    }

    private void openPets(Void v) {
        createPets();
        openController(petsController);

        UIStack.onOpen(UIStack.Controller.PetsScreen);
    }

    /**
     * Two paths. Switching from another tab swaps content in place with no slide. Opening from
     * closed registers for back presses, switches to the shop music and slides the container in.
     */
    private void openController(ShopTabController tabController){
        if(currentTabController == tabController){
            return;
        }

        if (currentTabController instanceof  StoreShopController) {
            CoreManager.getInstance().getAnalyticsManager().onOpenStoreShop();
        }

        if(currentTabController != null) {
            // Если контроллер уже был контроллер выполняем переход


            shopTabContainer.removeActor(currentTabController);

            UIStack.controllerClosed();
            setCurrentTabController(tabController);
            showCurrentTabController();
        }else{
            // Если контроллера не было, просто подготавливаем его и показываем окошко

            CoreManager.getInstance().getBackPressManager().addBackPressListener(this);
            AudioHelper.enableMusicImmediately(MusicTheme.ShopTheme);

            setCurrentTabController(tabController);
            // The slide runs only when opening from closed.
            showCurrentTabControllerAnimated();
        }
    }

    /**
     * State changes right away (the open state goes false and listeners are notified), while the
     * slide down and the cleanup run in the callback afterwards.
     */
    private void closeCurrentShopTab(){
        if(currentTabController == null){
            return;
        }

        if (currentTabController instanceof  StoreShopController) {
            CoreManager.getInstance().getAnalyticsManager().onCloseStoreShop();
        }

        //закрываем текущий контроллер безаварийно, чтобы он не удалился вместе со всеми обьектами
        //в группе
        final ShopTabController oldController = currentTabController;
        setCurrentTabController(null);

        UIStack.controllerClosed();
        // The tutorial's parts-close step closes the tab over the parts shop, without closePartsShop.
        backTabButton.setVisible(false);

        // The callback runs after the 0.2 second slide.
        hideCurrentController(() -> {

            //удаляем контроллер из сцены, только если за время анимации
            //контроллер не обновился
            if(currentTabController == oldController){
                // The same tab was reopened during the slide, so it stays in the container.
                return;
            }

            // A different tab may have opened during the slide; the old one is removed either way.
            shopTabContainer.removeActor(oldController);

            if(currentTabController != null){
                return;
            }
            // Reached only when no tab remains: hide close, stop taking back presses, restore the
            // main music and dispose every cached tab controller.
            closeTabButton.setVisible(false);
            CoreManager.getInstance().getBackPressManager().removeBackPressListener(this);
            AudioHelper.enableMusicImmediately(MusicTheme.MainTheme);
            // запрашиваем очистку магазина сразу.
            destroyAllScreen();
        });
    }

    //region --show/hide functions--
    private void showCurrentTabController(){
        // Clearing and re-adding puts the tab at index 0 under both buttons, and drops any tab
        // left over from an unfinished close.
        shopTabContainer.clearChildren();

        shopTabContainer.addActor(currentTabController);
        shopTabContainer.addActor(closeTabButton);
        shopTabContainer.addActor(backTabButton);

        currentTabController.setPosition(0, 0);
        currentTabController.setZIndex(0);

        // Only the close button is shown; back appears only while the parts panel is open.
        closeTabButton.setVisible(true);
    }

    /**
     * Any running slide is cancelled before the new one starts from the offscreen position.
     */
    private void showCurrentTabControllerAnimated(){
        showCurrentTabController();

        //при необходимости завершаем анимацию прошлого обьекта
        shopTabContainer.clearActions();

        // Starts below the screen at y = -(container height + bar height), then springs to 0 over
        // 0.5 seconds. Example: 1000 and 120 start the slide at -1120.
        shopTabContainer.setY(-shopTabContainer.getHeight() - bottomTabBar.getHeight());
        shopTabContainer.addAction(Actions.moveTo(0, 0, 0.5f, ExtraInterpolation.smoothSpring));
    }

    /**
     * Snaps to y 0, moves to the same offscreen y in 0.2 seconds with pow2Out, then runs
     * finalizeEvent; a null callback is allowed.
     */
    private void hideCurrentController(Runnable finalizeEvent){
        shopTabContainer.setY(0);
        shopTabContainer.addAction(Actions.sequence(
                Actions.moveTo(0, -shopTabContainer.getHeight() - bottomTabBar.getHeight(), 0.2f, Interpolation.pow2Out),
                Actions.run(()->{
                    if(finalizeEvent != null){
                        finalizeEvent.run();
                    }
                })
        ));
    }

    /**
     * Disposes every cached controller and clears its field, so the next open creates fresh ones.
     */
    private void destroyAllScreen() {
        // удаляем все экраны сразу.
        if (levelingController != null) {
            levelingController.dispose();
            levelingController = null;
        }

        if (artifactsController != null) {
            artifactsController.dispose();
            artifactsController = null;
        }

        // This subscription belongs to the artifacts controller just disposed, so it is released
        // with it.
        if (teleportOpenSub != null) {
            teleportOpenSub.unsubscribe();
            teleportOpenSub = null;
        }

        if (warehouseController != null) {
            warehouseController.dispose();
            warehouseController = null;
        }

        if (storeController != null) {
            storeController.dispose();
            storeController = null;
        }

        if (partsShopController != null) {
            // The parts panel is reset to PartKind.None before disposal and is also removed, since
            // it is a direct child of this group.
            partsShopController.setPartKind(PartKind.None);
            partsShopController.dispose();
            partsShopController.remove();
            partsShopController = null;
        }

        if (petsController != null) {
            petsController.dispose();
            petsController = null;
        }
    }

    /**
     * Triggered by the current tab's event. Close is swapped for back, the tab is nudged 160
     * scaled units left, and the panel slides in from the right edge in 0.3 seconds.
     */
    private void openPartsShop(PartKind partKind) {
        closeTabButton.setVisible(false);
        backTabButton.setVisible(true);
        if(currentTabController != null) {
            MoveToAction outAction = Actions.moveTo(currentTabController.getX() - ScaleHelper.scale(160), currentTabController.getY(),
                    0.3f, Interpolation.pow5Out);

            currentTabController.addAction(outAction);
        }


        // Created on first use and reused until destroyAllScreen.
        if(partsShopController == null) createPartsShopController();

        partsShopController.setPartKind(partKind);
        // Placed just past the right edge before sliding to x 0.
        partsShopController.setX(getWidth());

        partsShopController.setVisible(true);
        // Kinds not listed here, such as None, record nothing on UIStack.
        switch (partKind) {
            case Engine:
                UIStack.onOpen(UIStack.Controller.EnginePartsShop);
                break;
            case Drill:
                UIStack.onOpen(UIStack.Controller.DrillPartsShop);
                break;
            case Scoop:
                UIStack.onOpen(UIStack.Controller.ScoopPartsShop);
                break;
            case Battery:
                UIStack.onOpen(UIStack.Controller.BatteryPartsShop);
                break;
            case Container:
                UIStack.onOpen(UIStack.Controller.ContainerPartsShop);
                break;
        }

        // Targets x 0 at this group's own y.
        MoveToAction inAction = Actions.moveTo(0, getY(), 0.3f, Interpolation.pow5Out);
        partsShopController.addAction(inAction);
    }

    /**
     * Reverses openPartsShop: the tab slides back to x 0 and is refreshed with update, then the
     * panel slides right by its own width.
     */
    private void closePartsShop() {
        backTabButton.setVisible(false);
        closeTabButton.setVisible(true);
        if(currentTabController != null) {
            MoveToAction inAction = Actions.moveTo(0, currentTabController.getY(), 0.3f, Interpolation.pow5);
            currentTabController.addAction(inAction);
            currentTabController.update();
        }

        // Without a panel only the buttons and tab are restored, and UIStack.controllerClosed is
        // not called.
        if(partsShopController == null) return;

        MoveToAction outAction = Actions.moveTo(partsShopController.getWidth(), getY(),
                0.3f, Interpolation.pow5);

        partsShopController.addAction(Actions.sequence(outAction, Actions.run(()->{
            if(partsShopController == null) return;
            // скрываем, только если не запущена новая анимация
            if(partsShopController.getActions().size > 1){
                return;
            }
            partsShopController.setVisible(false);
        })));
        UIStack.controllerClosed();
    }
    //endregion
    //endregion

    //region --Behaviour--
    private void teleportOpenRequest() {
        // Closes the tab and hides back before emitting, so listeners react once the shop has
        // started closing.
        closeCurrentShopTab();
        backTabButton.setVisible(false);

        openTeleportRequestEvent.onNext(null);
    }
    //endregion

    //region -----Disposable and back button behaviour-----
    @Override
    public boolean onBackPressed() {
        // Until the warehouse-sell tutorial step is done, back presses are swallowed and do
        // nothing.
        if(!CoreManager.getInstance().getTutorialManager().getState().isWarehouseSellCompleted()){
            return true;
        }

        // An idle visible parts panel closes first; otherwise the tab closes. Presses during a
        // running slide are ignored, and true is always returned so the press is consumed.
        if(partsShopController != null && partsShopController.isVisible()){
            if(!partsShopController.hasActions()){
                closePartsShop();
            }
        }else{
            if(!shopTabContainer.hasActions()){
                closeCurrentShopTab();
            }
        }


        return true;
    }
//endregion
    public ObjectCollector getMineralsCollector() {
        // Delegated to the bar, so the collector exists from construction on.
        return bottomTabBar.getMineralsCollector();
    }

    @Override
    public void dispose() {
        // удаляем все контроллеры
        destroyAllScreen();

        // Controllers are destroyed first, then the bar, then every stored subscription and the
        // notifier.
        if (bottomTabBar != null)
            bottomTabBar.dispose();

        if (currentTabOpenShopSubscription != null) {
            currentTabOpenShopSubscription.unsubscribe();
            currentTabOpenShopSubscription = null;
        }

        if (levelingOpenSubs != null){
            levelingOpenSubs.unsubscribe();
            levelingOpenSubs = null;
        }
        if(clansOpenSubs != null) {
            clansOpenSubs.unsubscribe();
            clansOpenSubs = null;
        }

        if (warehouseOpenSubs != null) {
            warehouseOpenSubs.unsubscribe();
            warehouseOpenSubs = null;
        }

        if (shopOpenSubs != null) {
            shopOpenSubs.unsubscribe();
            shopOpenSubs = null;
        }

        if (artifactsOpenSubs != null) {
            artifactsOpenSubs.unsubscribe();
            artifactsOpenSubs = null;
        }

        if(petsOpenSub != null){
            petsOpenSub.unsubscribe();
            petsOpenSub = null;
        }

        if(tutorialCloseSub != null){
            tutorialCloseSub.unsubscribe();
            tutorialCloseSub = null;
        }
        if(shopTeleportTutorialSub != null){
            shopTeleportTutorialSub.unsubscribe();
            shopTeleportTutorialSub = null;
        }
        if(teleportNotifier != null){
            teleportNotifier.dispose();
            teleportNotifier = null;
        }
    }

//region -----Safe area logic-----
    private void refresh() {
        // The bar applies the insets first, because the containers are laid out from its new
        // height.
        bottomTabBar.applySafeArea(safeArea);

        float mainTabSize = bottomTabBar.getHeight() - ScaleHelper.scale(1);
        final float y = mainTabSize;
        // Example: height 1280, bar 120 and top inset 40 give y = 119 and a container height of
        // 1280 - 119 - 40 = 1121.
        mainTabContainer.setHeight(getHeight() - y - safeArea.top);
        mainTabContainer.setPosition(0, y);

        float mainContentWidth = mainTabContainer.getWidth();
        float mainContentHeight = mainTabContainer.getHeight();
        shopTabContainer.setSize(mainContentWidth, mainContentHeight);
        shopTabContainer.setPosition(0, 0);

        // The close button moves right by the left inset, and back follows it so they stay
        // stacked.
        closeTabButton.setPosition(ScaleHelper.scale(10) + safeArea.left, shopTabContainer.getHeight() - ScaleHelper.scale(10), Align.topLeft);
        backTabButton.setPosition(closeTabButton.getX(), closeTabButton.getY());
    }

    @Override
    public void applySafeArea(SafeArea area) {
        // Stored first so a parts panel created later picks it up; an existing panel is updated at
        // once.
        safeArea = area;
        if (partsShopController != null) {
            partsShopController.applySafeArea(area);
        }
        refresh();
    }
    //endregion

}
