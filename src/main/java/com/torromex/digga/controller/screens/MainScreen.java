package com.torromex.digga.controller.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torromex.base.GlobalEventBus;
import com.torromex.base.ResourceManager;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.CollectionNotifyController;
import com.torromex.digga.controller.PollfishUpdateController;
import com.torromex.digga.controller.actors.ClanButton;
import com.torromex.digga.controller.actors.CommonInfoPanelController;
import com.torromex.digga.controller.actors.DiggerEffectsController;
import com.torromex.digga.controller.actors.InteractiveBoosterController;
import com.torromex.digga.controller.actors.MoneyboxButtonController;
import com.torromex.digga.controller.actors.MonsterInMineController;
import com.torromex.digga.controller.actors.TowerButton;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.energyPipe.EnergyPipeActor;
import com.torromex.digga.controller.actors.ingameNotifications.NotificationController;
import com.torromex.digga.controller.actors.kilometerCounter.MapController;
import com.torromex.digga.controller.actors.mine.MineController;
import com.torromex.digga.controller.actors.quest.QuestMainController;
import com.torromex.digga.controller.actors.shop.ShopMainController;
import com.torromex.digga.controller.actors.speedometer.SpeedometerController;
import com.torromex.digga.controller.actors.teleport.TeleportController;
import com.torromex.digga.controller.objectCollecting.ObjectCollectingController;
import com.torromex.digga.model.alerts.AlertManager;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.shop.MoneyBox;
import com.torromex.digga.model.tutorial.ITutorialState;
import com.torromex.digga.model.tutorial.TutorialManager;
import com.torromex.digga.view.ArealButton;
import com.torromex.digga.view.QuestButtonController;
import com.torromex.digga.view.SettingsButton;
import com.torromex.mtg.model.MTGPlatform;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * The game's main screen: the mine with the digger, the buttons around it (quests, settings, map,
 * speedometer, tower, clans, money box, monster), the currency panel, the shop with its tab bar,
 * the quests menu, the teleport, in-game notifications, the alerts, and the layer that flies
 * collected minerals, coins and crystals to their counters.
 */
public class MainScreen extends BaseScreen {
    private static final String LOG_TAG = MainScreen.class.getSimpleName();

    /**
     * Unscaled gap between the screen's edges and the buttons around the mine.
     */
    private static final float MARGIN = 10f;
    /**
     * Seconds the quests menu needs to slide its tab out before it is hidden.
     */
    private static final float QUESTS_HIDE_DELAY = 0.25f;

    private final AssetManager assetManager;
    private final ResourceManager resourceManager;

    private MineController mineController;
    private EnergyPipeActor energyPipe;
    private DiggerEffectsController diggerEffectsController;
    private InteractiveBoosterController interactiveBoosterController;
    private CommonInfoPanelController infoPanelController;
    private MapController mapController;
    private SpeedometerController speedometerController;
    private QuestButtonController questButton;
    private SettingsButton settingsButton;
    private TowerButton towerButton;
    private ClanButton clanButton;
    private MoneyboxButtonController moneyboxButton;
    private MonsterInMineController monsterController;
    private ShopMainController shopController;
    private QuestMainController questController;
    private CommonInfoPanelController questInfoPanelController;
    private Group teleportLayer;
    private NotificationController notificationController;
    private AlertContainerController alertContainerController;
    private ObjectCollectingController collectingController;

    private CollectionNotifyController collectionNotifyController;
    private PollfishUpdateController pollfishUpdateController;

    private final List<Disposable> disposables = new ArrayList<>();
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private boolean shopOpened;
    private boolean questsOpened;

    public MainScreen(Viewport viewport, SafeArea safeArea, AssetManager assetManager, ResourceManager resourceManager) {
        super(viewport, safeArea);
        this.assetManager = assetManager;
        this.resourceManager = resourceManager;

        createViews();
        joinViews();
        applySafeArea(getSafeArea());
        layoutViews();

        CoreManager coreManager = CoreManager.getInstance();
        collectionNotifyController = new CollectionNotifyController(coreManager.getCollectionsManager());
        pollfishUpdateController = new PollfishUpdateController();
        disposables.add(collectionNotifyController);
        disposables.add(pollfishUpdateController);

        // The mine's pane is laid out before start() puts it at the end of its range, where the
        // digger digs; until its first layout the range is empty.
        for (Actor child : mineController.getChildren()) {
            if (child instanceof Layout) {
                ((Layout) child).validate();
            }
        }
        mineController.start();
        joinAlerts(coreManager);
        Gdx.app.log(LOG_TAG, "Main screen created");
    }

    @Override
    public void render(float delta) {
        collectionNotifyController.tick(delta);
        pollfishUpdateController.tick(delta);
        checkRouletteUnlock();

        // The interactive booster's dial shows only while the booster runs.
        boolean boosterActive = CoreManager.getInstance().getGameManager().getState().isInteractiveBoosterActive();
        if (interactiveBoosterController.isVisible() != boosterActive) {
            interactiveBoosterController.setVisible(boosterActive);
        }

        super.render(delta);
    }

    @Override
    public void dispose() {
        subscriptions.unsubscribe();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        disposables.clear();
        super.dispose();
    }

    //region Views
    private void createViews() {
        float width = stage.getWidth();
        float height = stage.getHeight();

        mineController = addView(new MineController(width, height, assetManager));
        // The player recharges the digger's battery with a tap on the pipe.
        energyPipe = addView(new EnergyPipeActor(assetManager));

        diggerEffectsController = addView(new DiggerEffectsController());
        interactiveBoosterController = addView(new InteractiveBoosterController(assetManager));
        interactiveBoosterController.setVisible(false);

        monsterController = addView(new MonsterInMineController(assetManager));
        speedometerController = addView(new SpeedometerController(assetManager));
        moneyboxButton = addView(new MoneyboxButtonController(assetManager));
        towerButton = addView(new TowerButton(assetManager));
        clanButton = addView(new ClanButton(assetManager));
        questButton = addView(new QuestButtonController(assetManager));
        settingsButton = addView(new SettingsButton(assetManager));
        mapController = addView(new MapController(assetManager));
        // The mine's boost notice, its last child, flies over the side columns (it takes no touches).
        stage.addActor(mineController.getChildren().peek());

        infoPanelController = addView(new CommonInfoPanelController(assetManager));

        shopController = addView(new ShopMainController(assetManager));

        // The quests menu covers the shop's tab bar with its own, and brings its own currency panel.
        questInfoPanelController = new CommonInfoPanelController(assetManager);
        questController = addView(new QuestMainController(assetManager, questInfoPanelController));
        questController.setVisible(false);
        addView(questInfoPanelController);
        questInfoPanelController.setVisible(false);

        teleportLayer = new Group();
        teleportLayer.setSize(width, height);
        teleportLayer.setTouchable(Touchable.childrenOnly);
        stage.addActor(teleportLayer);

        collectingController = new ObjectCollectingController();
        alertContainerController = addView(new AlertContainerController(assetManager, collectingController));
        // Notifications show over the alerts: a purchase made in an alert reports its failure there.
        notificationController = addView(new NotificationController(assetManager, width, height));
        // Collected objects fly above everything, alerts included.
        stage.addActor(collectingController);
        // The loading overlay covers it all while a purchase or a server request waits.
        stage.addActor(resourceManager.getHelperProvider().getLoaderHelper().getLoaderActor());
    }

    /**
     * Wires the views together: collected objects fly to their counters, the speedometer opens
     * the speed info, the shop opens the teleport, the quest button opens the quests menu.
     */
    private void joinViews() {
        collectingController.addCollector(infoPanelController.getCoinsCollector());
        collectingController.addCollector(infoPanelController.getCrystalCollector());
        collectingController.addCollector(shopController.getMineralsCollector());

        subscriptions.add(mineController.getMineralCollectEvent().subscribe(collectingController::collect));
        subscriptions.add(mineController.getCurrencyCollectEvent().subscribe(collectingController::collect));
        subscriptions.add(shopController.getIncomeEvent().subscribe(collectingController::collect));

        mineController.getDiggerController().addListener(diggerEffectsController.getListener());

        speedometerController.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                CoreManager.getInstance().getAlertManager().showSpeedInfo(shopController);
            }
        });

        towerButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (MTGPlatform.isInitialized() && MTGPlatform.getInstance().isTowerAvailable()) {
                    CoreManager.getInstance().getAlertManager().showTower();
                }
            }
        });
        subscriptions.add(towerButton.getVisibilityChangeEvent().subscribe(v -> layoutSideButtons()));

        clanButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (ClansCore.getInstance().isClansAvailable()) {
                    CoreManager.getInstance().getAlertManager().showClanAlert();
                }
            }
        });

        subscriptions.add(shopController.getOpenTeleportRequestEvent().subscribe(v -> openTeleport()));
        subscriptions.add(shopController.getOnOpenStateChanged().subscribe(opened -> {
            shopOpened = opened;
            onPanelsChanged();
        }));

        subscriptions.add(questButton.getClickedEvent().subscribe(v -> openQuests()));
        subscriptions.add(GlobalEventBus.subscribeOnEvent(206, this::openQuests));
        subscriptions.add(questController.getOnOpenStateChanged().subscribe(opened -> {
            questsOpened = opened;
            onPanelsChanged();
            if (!opened) {
                hideQuestsAfterSlide();
            }
        }));
        subscriptions.add(questController.getOnClose().subscribe(v -> questInfoPanelController.setVisible(false)));
    }

    private void applySafeArea(SafeArea safeArea) {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ISafeAreaSlave) {
                ((ISafeAreaSlave) actor).applySafeArea(safeArea);
            }
        }
    }

    private void layoutViews() {
        SafeArea safeArea = getSafeArea();
        float width = stage.getWidth();
        float height = stage.getHeight();
        float margin = ScaleHelper.scale(MARGIN);

        infoPanelController.setPosition(0, height - safeArea.top, Align.topLeft);
        questInfoPanelController.setPosition(0, height - safeArea.top, Align.topLeft);

        float belowPanel = infoPanelController.getY() - margin;

        // Where the energy tutorial shows its own pipe, above the shop's tab bar.
        energyPipe.setPosition(width / 2f, safeArea.bottom + ScaleHelper.scale(67), Align.bottom);

        mapController.setPosition(width / 2f, belowPanel, Align.top);
        questButton.setPosition(safeArea.left + margin, belowPanel, Align.topLeft);
        settingsButton.setPosition(questButton.getX(Align.center), questButton.getY() - margin, Align.top);
        // The clans button stands under the settings: in the right column it took that column down over the
        // girder's buttons.
        clanButton.setPosition(questButton.getX(), settingsButton.getY() - margin, Align.topLeft);

        // The digger's effects panel shows above the digger, in the middle of the mine.
        diggerEffectsController.setPosition(width / 2f, height / 2f, Align.bottom);
        interactiveBoosterController.setPosition(width / 2f, safeArea.bottom + ScaleHelper.scale(56), Align.bottom);

        layoutSideButtons();
    }

    /**
     * The right column: tower (only while visible), money box and monster, top down. The speedometer,
     * whose plates and icons open to its left, stands beside it under the map, above the girder's buttons.
     */
    private void layoutSideButtons() {
        SafeArea safeArea = getSafeArea();
        float right = stage.getWidth() - safeArea.right - ScaleHelper.scale(MARGIN);
        float margin = ScaleHelper.scale(MARGIN);
        float top = infoPanelController.getY() - margin;

        if (towerButton.isVisible()) {
            towerButton.setPosition(right, top, Align.topRight);
            top = towerButton.getY() - margin;
        }

        // The money box's actor is larger than its touch area (its shine); its centre sits in the
        // column.
        moneyboxButton.setPosition(right - ScaleHelper.scale(26), top - ScaleHelper.scale(26), Align.center);
        top -= ScaleHelper.scale(52) + margin;

        monsterController.setPosition(right, top, Align.topRight);
        speedometerController.setPosition(monsterController.getX() - margin, mapController.getY() - margin, Align.topRight);
    }
    //endregion

    //region Alerts
    /**
     * The alerts the model asks for: the tutorial's steps in the order of its flags with the golden
     * era, the quests tutorial, the pets welcome at their unlock kilometer once the tutorial is
     * done, and the money box's appearance, fill and loss.
     */
    private void joinAlerts(CoreManager coreManager) {
        TutorialManager tutorialManager = coreManager.getTutorialManager();
        AlertManager alertManager = coreManager.getAlertManager();
        MoneyBox moneyBox = coreManager.getShopManager().getState().getMoneyBox();

        checkTutorial();
        // The step event can come while a step sets several flags at once (the tutorial's
        // completion at its kilometer), so the check runs once they are all set.
        subscriptions.add(tutorialManager.getTutorialStepFinishedEvent().subscribe(v -> Gdx.app.postRunnable(this::checkTutorial)));

        ITutorialState state = tutorialManager.getState();
        if (state.isQuestWelcomeCompleted() && !state.isQuestNextCompleted()) {
            alertManager.showTutorialQuestsNextAlert(questButton);
        }
        subscriptions.add(tutorialManager.getQuestWelcomeEvent().subscribe(v -> alertManager.showTutorialQuestsNextAlert(questButton)));

        subscriptions.add(coreManager.getGameManager().getState().getMine().getLevelChangedEvent().subscribe(level -> {
            if (level != null && level.getLevelData().getKilometers() >= GameConfiguration.getInstance().getPetSettings().getUnlockKm()
                    && tutorialManager.getState().isMineBoostersCompleted() && !tutorialManager.getState().isPetsWelcomeCompleted()) {
                alertManager.showTutorialPetsWelcome();
            }
        }));

        subscriptions.add(moneyBox.getUnlockEvent().subscribe(v -> alertManager.showMoneyBoxAppearance()));
        subscriptions.add(moneyBox.getFilledEvent().subscribe(v -> alertManager.showMoneyBoxFull()));
        subscriptions.add(moneyBox.getFlushEvent().subscribe(v -> alertManager.showMoneyBoxLost()));
        moneyboxButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (moneyBox.isLocked()) {
                    return;
                }
                if (moneyBox.isFull()) {
                    alertManager.showMoneyBoxFull();
                } else {
                    alertManager.showNewMoneyBox();
                }
            }
        });
    }

    /**
     * Shows the tutorial step that is due: welcome, energy, warehouse, leveling (the engine steps
     * come from the shop) and the tutorial's end (which leads to the mine boosters).
     */
    private void checkTutorial() {
        ITutorialState state = CoreManager.getInstance().getTutorialManager().getState();
        AlertManager alertManager = CoreManager.getInstance().getAlertManager();
        if (!state.isWelcomeCompleted()) {
            alertManager.showWelcomeTutorialAlert();
        } else if (!state.isEnergyCompleted()) {
            alertManager.showEnergyTutorialAlert();
        } else if (!state.isWarehouseOpenCompleted()) {
            alertManager.showWarehouseOpenTutorialAlert();
        } else if (state.isWarehouseSellCompleted() && !state.isLevelingOpenCompleted()) {
            alertManager.showLevelingOpenTutorialAlert();
        } else if (state.isFirstPartTutorialCompleted() && !state.isMineBoostersCompleted()) {
            alertManager.showTutorialCompleteAlert();
        }
        // The golden era's free blueprints pay for the first ones the leveling tab offers.
        if (state.isWarehouseSellCompleted() && !CoreManager.getInstance().getGameManager().getState().isGoldenEraPassed()) {
            alertManager.showGoldenEraAlert(null);
        }
    }

    /**
     * The fortune wheel is offered once the time the mine boosters tutorial set for it has come.
     */
    private void checkRouletteUnlock() {
        IGameState gameState = CoreManager.getInstance().getGameManager().getState();
        long time = gameState.getTimeToUnlockRoulette();
        if (time > 0 && time <= System.currentTimeMillis()) {
            gameState.setTimeToUnlockRoulette(0);
            Image background = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "landing_shine_bg"));
            ScaleHelper.setSize(background, 150, 150);
            Image wheel = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "fortunewheel_bg"));
            ScaleHelper.setSize(wheel, 110, 110);
            CoreManager.getInstance().getAlertManager().showRouletteUnlockedAlert(new ArealButton(background, wheel));
        }
    }
    //endregion

    //region Panels
    private void openTeleport() {
        TeleportController teleportController = new TeleportController(stage.getWidth(), stage.getHeight(), assetManager);
        teleportLayer.addActor(teleportController);
    }

    private void openQuests() {
        questController.clearActions();
        questInfoPanelController.setVisible(true);
        questController.setVisible(true);
    }

    /**
     * The quests menu stays on screen until its tab has slid out, unless it was opened again.
     */
    private void hideQuestsAfterSlide() {
        questController.clearActions();
        questController.addAction(Actions.delay(QUESTS_HIDE_DELAY, Actions.run(() -> {
            if (!questsOpened) {
                questController.setVisible(false);
                questInfoPanelController.setVisible(false);
            }
        })));
    }

    /**
     * The mine's patch stops animating while a shop tab or the quests menu covers it.
     */
    private void onPanelsChanged() {
        mineController.setAnimateMinePatch(!shopOpened && !questsOpened);
    }
    //endregion

    private <T extends Actor> T addView(T actor) {
        stage.addActor(actor);
        if (actor instanceof Disposable) {
            disposables.add((Disposable) actor);
        }
        return actor;
    }
}
