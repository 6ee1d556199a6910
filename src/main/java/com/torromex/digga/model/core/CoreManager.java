/*
 * Builds and sequences the game model as one process-wide instance: the static initialise creates
 * it and other code reaches it through getInstance. Three flags gate its lifecycle.
 * managersInitialized is set at the end of initializeManagers and cleared by startNewGame; started
 * is set by start; paused is set by onPause and cleared inside onResume's callback. Calls must
 * come in the order initialise, postponedInitialization, start, and tick, save and tryToSave do
 * nothing before the managers exist. Every registered manager sits in one list, and each dispatch
 * picks out those implementing PostInitiable, OfflineTickable, Tickable, AppStateListener or
 * Disposable.
 */
package com.torromex.digga.model.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.ObservableGame;
import com.torromex.digga.SqbaFacade;
import com.torromex.digga.controller.music.MetaAudioController;
import com.torromex.digga.model.AB.ABManager;
import com.torromex.digga.model.advertisement.AdvertisementManager;
import com.torromex.digga.model.advertisement.AdvertisementManagerState;
import com.torromex.digga.model.alerts.AlertManager;
import com.torromex.digga.model.analytics.AnalyticsManager;
import com.torromex.digga.model.antiCheat.AntiCheatManager;
import com.torromex.digga.model.appLovin.AppLovinManager;
import com.torromex.digga.model.batch.BatchManager;
import com.torromex.digga.model.batch.IBatchPlatformConnector;
import com.torromex.digga.model.collections.CollectionsManager;
import com.torromex.digga.model.collections.CollectionsState;
import com.torromex.digga.model.core.backPress.BackPressManager;
import com.torromex.digga.model.core.backPress.IBackPressManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.saving.SaveManager;
import com.torromex.digga.model.core.saving.SaveState;
import com.torromex.digga.model.core.saving.StateSynchronizer;
import com.torromex.digga.model.easters.EastersManager;
import com.torromex.digga.model.fortune.FortuneManager;
import com.torromex.digga.model.friends.FriendState;
import com.torromex.digga.model.friends.FriendsManager;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.GameState;
import com.torromex.digga.model.game.entities.GameEvent;
import com.torromex.digga.model.game.entities.general.GeneralManager;
import com.torromex.digga.model.game.entities.general.GeneralState;
import com.torromex.digga.model.gameservices.GameServicesManager;
import com.torromex.digga.model.gdpr.GdprManager;
import com.torromex.digga.model.ingameNotifications.IngameNotificationManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.network.NetworkManager;
import com.torromex.digga.model.pets.PetManager;
import com.torromex.digga.model.pets.PetState;
import com.torromex.digga.model.rating.RatingManager;
import com.torromex.digga.model.rating.RatingState;
import com.torromex.digga.model.rocket.RocketManager;
import com.torromex.digga.model.shop.ShopManager;
import com.torromex.digga.model.shop.ShopState;
import com.torromex.digga.model.sideAdBox.SideAdBoxManager;
import com.torromex.digga.model.social.SocialState;
import com.torromex.digga.model.social.VKModuleBaseData;
import com.torromex.digga.model.social.VKSocialWrapper;
import com.torromex.digga.model.tutorial.TutorialManager;
import com.torromex.digga.model.tutorial.TutorialState;
import com.torromex.digitalStar.DigitalStarManager;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.platform.LocalNotificationData;
import com.torromex.platform.PlatformConnector;
import com.torromex.referals.ReferralsManager;
import com.torromex.referals.ReferralsState;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * The hub of the game model. initialise builds the save manager (which loads the save) and the
 * managers the loading screen needs; postponedInitialization builds every game manager from its
 * saved state and binds the live states into the save; start runs their post-initialization and
 * the offline catch-up, after which tick drives them every frame. It also answers the game's pause,
 * resume, back press and dispose events.
 */
public class CoreManager {
    private static final String LOG_TAG = CoreManager.class.getSimpleName();

    /**
     * Assigned twice with the same object, first in the constructor and again by initialise;
     * disposeInstance sets it back to null.
     */
    private static CoreManager INSTANCE;
    /**
     * Static so it can be set before initialise. It is read only while the managers are built, so
     * a connector set later is not registered until the next build.
     */
    private static IBatchPlatformConnector batchPlatformConnector;

    private final ObservableGame game;
    private final PlatformConnector platformConnector;
    private final AssetManager assetManager;

    /**
     * Created in the constructor, so it exists before any manager; its state can be null until a
     * save is loaded or startNewGame runs, which is why the last-save getters check for null.
     */
    private final SaveManager saveManager;
    private final StateSynchronizer stateSynchronizer;
    private final NetworkManager networkManager;
    private final BackPressManager backPressManager;
    private final AlertManager alertManager;
    private final IngameNotificationManager ingameNotificationManager;

    /**
     * Each manager field stays null until initializeManagers runs, so its getter returns null
     * before then; a rebuild after startNewGame replaces every one with a new object.
     */
    private AntiCheatManager antiCheatManager;
    private AnalyticsManager analyticsManager;
    private GeneralManager generalManager;
    private GameManager gameManager;
    private ShopManager shopManager;
    private PetManager petManager;
    private FortuneManager fortuneManager;
    private TutorialManager tutorialManager;
    private AdvertisementManager advertisementManager;
    private CollectionsManager collectionsManager;
    private FriendsManager friendsManager;
    private EastersManager eastersManager;
    private MetaAudioController audioController;
    private ABManager abManager;
    private RatingManager ratingManager;
    private ReferralsManager referralsManager;
    private RocketManager rocketManager;
    private GdprManager gdprManager;
    private GameServicesManager gameServicesManager;
    /**
     * Taken from the save, or created fresh when the save has none, and bound into the save so
     * groups added by applySocialNetworkBonus are written with it.
     */
    private SocialState socialState;
    /**
     * Asked for by their alerts, but not built in this version: no save slot, configuration or
     * platform connector member hands them in, so they stay null.
     */
    private AppLovinManager appLovinManager;
    private SideAdBoxManager sideAdBoxManager;
    private DigitalStarManager digitalStarManager;

    /**
     * Every manager in creation order: post-initialization, ticking and pause/resume are dispatched
     * over this list by the interfaces each manager implements.
     */
    private final List<Object> managers = new ArrayList<>();
    /**
     * Holds the managers that implement AppStateListener plus outside listeners from
     * addAppStateListener; initializeManagers clears it, so outside listeners added before a
     * rebuild are dropped.
     */
    private final List<AppStateListener> appStateListeners = new ArrayList<>();
    /**
     * Kept so disposeInstance can unsubscribe from every game event this instance listens to.
     */
    private final List<Subscription> subscriptions = new ArrayList<>();

    /**
     * Volatile, so the write made inside the runnable posted to the render thread is seen by reads
     * from any thread.
     */
    private volatile boolean managersInitialized;
    /**
     * Set once by start and cleared only by startNewGame; it stops a second start and blocks
     * ticking, pause and resume before the first.
     */
    private boolean started;
    /**
     * Cleared only inside the callback handed to game.checkResume, so the managers do not tick
     * while the resume check is running.
     */
    private boolean paused;

    /**
     * An earlier instance is replaced, not disposed; call disposeInstance first to release its
     * subscriptions and managers.
     */
    public static void initialise(ObservableGame game, PlatformConnector platformConnector, AssetManager assetManager) {
        INSTANCE = new CoreManager(game, platformConnector, assetManager);
        // Subscribes after construction, when INSTANCE already points at this object.
        INSTANCE.subscribeToGame();
    }

    /**
     * Null until initialise has run and again after disposeInstance.
     */
    public static CoreManager getInstance() {
        return INSTANCE;
    }

    /**
     * The platform's Batch connector (the Android start hands one in); each game start registers a
     * BatchManager on it.
     */
    public static void setBatchPlatformConnector(IBatchPlatformConnector connector) {
        batchPlatformConnector = connector;
    }

    public static boolean isInitialized() {
        return INSTANCE != null;
    }

    /**
     * Saves what the managers hold, lets go of the game's events and drops the instance.
     */
    public static void disposeInstance() {
        // Returns at once when there is no instance, so a second call does nothing.
        if (INSTANCE == null) {
            return;
        }

        CoreManager instance = INSTANCE;
        // The forced save is skipped before the managers are built, matching the guard in save().
        if (instance.managersInitialized) {
            instance.saveManager.save(true);
        }

        for (Subscription subscription : instance.subscriptions) {
            subscription.unsubscribe();
        }
        instance.subscriptions.clear();

        // Only registered managers that implement Disposable are disposed; the audio controller
        // and GDPR manager are never registered, so they are not reached here.
        for (Object manager : instance.managers) {
            if (manager instanceof Disposable) {
                ((Disposable) manager).dispose();
            }
        }

        // From here getInstance returns null and isInitialized returns false.
        INSTANCE = null;
    }

    private CoreManager(ObservableGame game, PlatformConnector platformConnector, AssetManager assetManager) {
        this.game = game;
        this.platformConnector = platformConnector;
        this.assetManager = assetManager;

        // Assigned before anything is loaded, because loading reports failures through
        // getInstance().getPlatformConnector().
        INSTANCE = this;

        backPressManager = new BackPressManager();
        alertManager = new AlertManager();
        ingameNotificationManager = new IngameNotificationManager();
        GameConfiguration configuration = GameConfiguration.getInstance();
        // The API address depends on the platform: iOS gets the configuration's iOS URL and every
        // other application type gets the default one.
        networkManager = new NetworkManager(Gdx.app.getType() == Application.ApplicationType.iOS
                ? configuration.getIosApiUrl() : configuration.getApiUrl(), platformConnector);
        stateSynchronizer = new StateSynchronizer(platformConnector);

        saveManager = new SaveManager(platformConnector.getYandexMetrica());
        if (saveManager.isHasSaveInLaunch()) {
            platformConnector.setHasSaveInLaunch();
        }
    }

    private void subscribeToGame() {
        // Repeated pause or resume events are absorbed by the flag checks in onPause and onResume.
        subscriptions.add(game.getPauseEventObservable().subscribe(aVoid -> onPause()));
        subscriptions.add(game.getResumeEvent().subscribe(aVoid -> onResume()));
        // Dispose only triggers a save; the instance itself remains until disposeInstance.
        subscriptions.add(game.getDisposeEventObservable().subscribe(aVoid -> {
            if (managersInitialized) {
                save();
            }
        }));
        subscriptions.add(game.getBackPressEvent().subscribe(aVoid -> {
            // An open alert that keeps Back (its own answer is false) does not close the game.
            if (!backPressManager.onBackPressed() && !alertManager.hasOpenAlert()) {
                game.onBackPressNotHandled();
            }
        }));
        // Closing the app goes straight to the platform's exit; this handler makes no save of its
        // own.
        subscriptions.add(game.getCloseAppRequestEvent().subscribe(aVoid -> platformConnector.exit()));
    }

    /**
     * Builds every manager with its saved state and puts the live states into the save, on the
     * render thread (the audio controller loads its music through the asset manager, which must
     * not run elsewhere). The completion runs once the managers are ready.
     */
    public void postponedInitialization(Runnable completion) {
        // postRunnable only queues the work for the render thread, so this method returns before
        // any manager exists; callers must wait for the completion before using the managers.
        Gdx.app.postRunnable(() -> {
            initializeManagers();
            DelegateHelper.run(completion);
        });
    }

    /**
     * A save that could not be read (or none at all) starts a new game here.
     */
    private void initializeManagers() {
        if (saveManager.getState() == null) {
            saveManager.startNewGame();
        }

        SaveState saved = saveManager.getState();
        GameConfiguration configuration = GameConfiguration.getInstance();

        // Cleared so a rebuild after startNewGame starts from empty lists instead of appending a
        // second set of managers.
        managers.clear();
        appStateListeners.clear();

        // Built first because its app timer is passed on to the analytics, friends and easters
        // managers below.
        antiCheatManager = register(new AntiCheatManager());
        IAppTimer appTimer = antiCheatManager.getAppTimer();

        analyticsManager = register(new AnalyticsManager(saved.getAnalyticsState(), appTimer, platformConnector.getYandexMetrica()));
        // Each manager is built from its slice of the saved state, then its live state is bound
        // back into the save, so later saves write the live objects rather than the loaded copies.
        saveManager.setAnalyticsState(analyticsManager.getState());

        generalManager = register(new GeneralManager(saved.getGeneralState(), analyticsManager));
        saveManager.setGeneralState((GeneralState) generalManager.getState());

        abManager = register(new ABManager(configuration.getABData(), saved.getABState(), saveManager.isFirstRun()));
        saveManager.setABState(abManager.getState());

        petManager = register(new PetManager(saved.getPetState()));
        saveManager.setPetState((PetState) petManager.getState());

        gameManager = register(new GameManager(saved.getGameState()));
        saveManager.setGameState((GameState) gameManager.getState());

        shopManager = register(new ShopManager(saved.getShopState()));
        saveManager.setShopState((ShopState) shopManager.getState());

        fortuneManager = register(new FortuneManager(saved.getFortuneState()));
        saveManager.setFortuneState(fortuneManager.getState());

        // Depends on gameManager, so the game manager must be built before this line.
        tutorialManager = register(new TutorialManager(gameManager, saved.getTutorialState()));
        saveManager.setTutorialState((TutorialState) tutorialManager.getState());

        advertisementManager = register(new AdvertisementManager(configuration.getAdsManagementData(),
                saved.getAdvertisementState(), platformConnector.getAdvertisementModules()));
        saveManager.setAdvertisementState((AdvertisementManagerState) advertisementManager.getState());

        collectionsManager = register(new CollectionsManager(saved.getCollectionsState()));
        saveManager.setCollectionsState((CollectionsState) collectionsManager.getState());

        friendsManager = register(new FriendsManager(configuration.getLeagueData(), saved.getFriendState(), appTimer,
                platformConnector.getVkSocialWrapper()));
        saveManager.setFriendState((FriendState) friendsManager.getState());

        eastersManager = register(new EastersManager(saved.getEastersState(), configuration.getEastersData(), appTimer));
        saveManager.setEastersState(eastersManager.getState());

        // Not registered, so this class gives it no post-initialization, ticks, pause and resume
        // calls or dispose.
        audioController = new MetaAudioController(saved.getAudioControllerState(), assetManager);
        saveManager.setAudioControllerState(audioController.getState());

        // The remote configuration service can switch the prompt off and reset earlier ratings.
        ratingManager = register(new RatingManager(saved.getRatingState(), gameManager.getLevelsUpdatedEvent(),
                !SqbaFacade.isRateEnabled(), SqbaFacade.getRateResetDate()));
        saveManager.setRatingState((RatingState) ratingManager.getState());

        referralsManager = register(new ReferralsManager(configuration.getReferralsSettings(),
                platformConnector.getReferralsImpl(), saved.getReferalsState()));
        saveManager.setReferalsState((ReferralsState) referralsManager.getState());

        // Like the audio controller it is not registered, so it takes part in no dispatch over the
        // manager list.
        gdprManager = new GdprManager(configuration.getGdrpConfiguration(), saved.getGdprState(),
                platformConnector.getGdprModules());
        saveManager.setGdprState(gdprManager.getState());

        // These two have no saved state; they are registered only so the dispatch reaches them.
        // The batch manager is kept in no field and exists only in the list.
        rocketManager = register(new RocketManager());
        gameServicesManager = register(new GameServicesManager());
        if (batchPlatformConnector != null) {
            register(new BatchManager(batchPlatformConnector));
        }

        // A save without social data gets an empty state, so the later social calls always have a
        // non-null object.
        socialState = saved.getSocialState() != null ? saved.getSocialState() : new SocialState();
        saveManager.setSocialState(socialState);
        // Must follow the socialState assignment, because the social wrapper setup reads from it.
        initializeSocialWrapper(configuration);

        if (saveManager.isMigratedFromUnsigned()) {
            saveManager.setupMigrationDate();
        }

        // Set last, so tick, save and tryToSave stay no-ops until every manager and binding is in
        // place.
        managersInitialized = true;
        Gdx.app.log(LOG_TAG, "Managers initialized");
    }

    /**
     * Returns the object it was given, so creation, registration and field assignment fit in one
     * statement; an AppStateListener is also added to the listener list.
     */
    private <T> T register(T manager) {
        managers.add(manager);
        if (manager instanceof AppStateListener) {
            appStateListeners.add((AppStateListener) manager);
        }
        return manager;
    }

    /**
     * Hands the platform's VK module its rewards and what the save remembers of the player's VK
     * activity.
     */
    private void initializeSocialWrapper(GameConfiguration configuration) {
        // When the platform has no social wrapper or the configuration turns socials off, the
        // wrapper is left uninitialised.
        VKSocialWrapper socialWrapper = platformConnector.getVkSocialWrapper();
        if (socialWrapper == null || !configuration.isSocialsEnabled()) {
            return;
        }

        VKModuleBaseData baseData = new VKModuleBaseData.Builder()
                .setMoneyForConnect(configuration.getVkConnectReward())
                .setMoneyForJoinGameGroup(configuration.getVkJoinGroupReward())
                .setMoneyForInviteFriend(configuration.getVkInviteReward())
                .setMoneyForShareOnWall(configuration.getVkPostReward())
                .setVkLoggedInPast(socialState.isLoggedIn())
                .setWallpastRewardedInPast(socialState.isWallpostWasRewarded())
                .setVkJoinedGroups(socialState.getJoinedGroups())
                .generate();
        socialWrapper.initialise(baseData);
    }

    /**
     * Called once the boot has finished and the assets are loaded: post-initializes the managers and
     * applies the time spent offline, then starts ticking.
     */
    public void start() {
        // A second call does nothing; only startNewGame clears started, so a rebuilt game can
        // start again.
        if (started) {
            return;
        }

        // Loops over a copy, so changes to the manager list during post-initialization cannot
        // disturb the loop.
        for (Object manager : new ArrayList<>(managers)) {
            if (manager instanceof PostInitiable) {
                ((PostInitiable) manager).postInitialize();
            }
        }

        // Order matters: started is set, the game-started hook runs, the offline time is applied,
        // and a forced save stores the caught-up state; only then are local notifications
        // cancelled and pushes enabled.
        started = true;
        generalManager.gameStarted();
        applyOfflineTime();
        save();
        platformConnector.cancelAllLocalNotifications();
        generalManager.tryToEnablePushes();
    }

    /**
     * The anti-cheat manager measured the time away during the boot or resume time check; every
     * offline tickable advances by it in one step. A game never saved (the first start) was never
     * away.
     */
    private void applyOfflineTime() {
        // offlineTick runs first so that getOfflineTime below returns the figure it has just
        // produced.
        antiCheatManager.offlineTick();

        float offlineTime = antiCheatManager.getOfflineTime();
        // No catch-up happens when the offline time is zero or negative or when getLastSaveTime is
        // 0; for a saved game, an offline time of 3600 reaches each OfflineTickable unchanged as
        // one tick(3600).
        if (offlineTime <= 0 || getLastSaveTime() == 0) {
            return;
        }

        Gdx.app.log(LOG_TAG, "Offline time: " + offlineTime);
        for (Object manager : new ArrayList<>(managers)) {
            if (manager instanceof OfflineTickable) {
                ((OfflineTickable) manager).tick(offlineTime);
            }
        }
    }

    public void tick(float deltaTime) {
        if (!managersInitialized) {
            return;
        }

        // Module states are handed over as soon as the managers exist, even before start and while
        // paused.
        loadModuleStates();

        if (!started || paused) {
            return;
        }

        // Iterates the live list without a copy, so a tick must not add managers.
        for (Object manager : managers) {
            if (manager instanceof Tickable) {
                ((Tickable) manager).tick(deltaTime);
            }
        }
        // Runs after every manager has ticked, so the save manager sees this frame's changes.
        saveManager.tick(deltaTime);
    }

    /**
     * Clans and the tower game wait for their saved parts once they are created; this hands them
     * over and keeps their live states in the save.
     */
    private void loadModuleStates() {
        ClansCore clansCore = ClansCore.getInstance();
        // Checked every tick until clans asks for its data; it then loads the saved clans slice
        // and its live state is bound into the save.
        if (clansCore != null && clansCore.isWaitForLoadingInfo()) {
            clansCore.loadFrom(saveManager.getState().getClansState());
            saveManager.setClansState(clansCore.getSaveState());
        }

        MTGPlatform mtgPlatform = MTGPlatform.getInstance();
        // A null save state marks the platform as not yet loaded; once loadFrom has given it a
        // state, this check no longer passes on later ticks.
        if (mtgPlatform != null && mtgPlatform.getSaveState() == null) {
            mtgPlatform.loadFrom(saveManager.getState().getMtgState());
            saveManager.setMtgState(mtgPlatform.getSaveState());
        }
    }

    private void onPause() {
        // Ignored before start and for a second pause without a resume in between.
        if (!started || paused) {
            return;
        }
        paused = true;

        // Listeners are called from a copy, so a listener may add another without breaking the
        // loop.
        for (AppStateListener listener : new ArrayList<>(appStateListeners)) {
            listener.onGamePause();
        }

        // A forced save is made first, then the state is synced to the server.
        save();
        stateSynchronizer.syncStateToServer(null, null);

        // The platform reminds the player of what happens while the game is away.
        for (GameEvent event : gameManager.getUpcomingEvents()) {
            // One local notification is added per upcoming game event; start and the resume
            // callback cancel them all again.
            platformConnector.addLocalNotification(new LocalNotificationData(event));
        }
    }

    /**
     * The game reopens the loading screen, checks the time again and then applies the time away.
     */
    private void onResume() {
        // Only a started, paused game resumes; a resume without a prior pause is ignored.
        if (!started || !paused) {
            return;
        }

        // paused stays true until checkResume runs this callback, so ticking remains stopped
        // during the check.
        game.checkResume(() -> {
            paused = false;
            platformConnector.cancelAllLocalNotifications();
            generalManager.tryToEnablePushes();
            ratingManager.processGameResume();
            // The time away is applied before any listener hears of the resume.
            applyOfflineTime();

            for (AppStateListener listener : new ArrayList<>(appStateListeners)) {
                listener.onGameResume();
            }
        });
    }

    public void addAppStateListener(AppStateListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !appStateListeners.contains(listener)) {
            appStateListeners.add(listener);
        }
    }

    /**
     * Saves at once, whatever time passed since the last save.
     */
    public boolean save() {
        // Before the managers exist nothing is bound into the save, so false is returned and
        // nothing is written.
        if (!managersInitialized) {
            return false;
        }
        return saveManager.save(true);
    }

    /**
     * Saves unless the last save was less than the save period ago.
     */
    public boolean tryToSave() {
        if (!managersInitialized) {
            return false;
        }
        return saveManager.save(false);
    }

    /**
     * Drops the loaded save and starts over with empty states; the managers are built again by
     * postponedInitialization.
     */
    public void startNewGame() {
        // Clears both flags, so tick, save, pause and resume do nothing until
        // postponedInitialization and start run again; the old managers stay in their fields until
        // replaced.
        saveManager.startNewGame();
        managersInitialized = false;
        started = false;
    }

    public void applySocialNetworkBonus(BBNumber bonus, List<Long> joinedGroups) {
        // Coins are added first, then any joined groups are recorded, then a forced save; a null
        // list only skips the group recording.
        shopManager.addCoins(bonus);

        if (joinedGroups != null) {
            for (Long groupId : joinedGroups) {
                socialState.addJoinedGroup(groupId);
            }
        }

        save();
    }

    public void writeToDevelopers() {
        String email = LocalizationManager.get("ALERT_RATE_MESSAGE_TO");
        String subject = LocalizationManager.get("ALERT_RATE_MESSAGE_SUBJECT");
        // Arguments for the localized body template, in this order: app version, configuration
        // version, application type, OS version, device info and player id.
        String body = LocalizationManager.format("ALERT_RATE_MESSAGE_BODY", platformConnector.getAppVersion(),
                GameConfiguration.getInstance().getVersion(), Gdx.app.getType().toString(), Gdx.app.getVersion(),
                platformConnector.getDeviceInfo(), generalManager.getState().getPlayerId());

        platformConnector.writeEmail(email, subject, body);
    }

    public boolean isManagersInitialized() {
        return managersInitialized;
    }

    public boolean isFirstRun() {
        return saveManager.isFirstRun();
    }

    public long getLastSaveTime() {
        SaveState state = saveManager.getState();
        // Returns 0 when no save state is loaded; applyOfflineTime treats 0 as a game that was
        // never saved.
        return state != null ? state.getLastSaveTime() : 0;
    }

    public long getLastSaveLocalTime() {
        SaveState state = saveManager.getState();
        // Returns 0 when no save state is loaded, like getLastSaveTime.
        return state != null ? state.getLastSaveLocalTime() : 0;
    }

    public boolean isMigratedFromUnsignedSave() {
        return saveManager.isMigratedFromUnsigned();
    }

    public long getMigrationDate() {
        return saveManager.getMigrationDate();
    }

    public void setMigrationDate(long migrationDate) {
        saveManager.setMigrationDate(migrationDate);
    }

    public IAppTimer getAppTimer() {
        // Fails with a NullPointerException before initializeManagers, because antiCheatManager is
        // still null.
        return antiCheatManager.getAppTimer();
    }

    public PlatformConnector getPlatformConnector() {
        return platformConnector;
    }

    public SaveManager getSaveManager() {
        return saveManager;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public IBackPressManager getBackPressManager() {
        return backPressManager;
    }

    public AlertManager getAlertManager() {
        return alertManager;
    }

    public IngameNotificationManager getIngameNotificationManager() {
        return ingameNotificationManager;
    }

    public AntiCheatManager getAntiCheatManager() {
        return antiCheatManager;
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    public GeneralManager getGeneralManager() {
        return generalManager;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public ShopManager getShopManager() {
        return shopManager;
    }

    public PetManager getPetManager() {
        return petManager;
    }

    public FortuneManager getFortuneManager() {
        return fortuneManager;
    }

    public TutorialManager getTutorialManager() {
        return tutorialManager;
    }

    public AdvertisementManager getAdvertisementManager() {
        return advertisementManager;
    }

    public CollectionsManager getCollectionsManager() {
        return collectionsManager;
    }

    public FriendsManager getFriendsManager() {
        return friendsManager;
    }

    public EastersManager getEastersManager() {
        return eastersManager;
    }

    public MetaAudioController getAudioController() {
        return audioController;
    }

    public ABManager getAbManager() {
        return abManager;
    }

    public RatingManager getRatingManager() {
        return ratingManager;
    }

    public ReferralsManager getReferralsManager() {
        return referralsManager;
    }

    public RocketManager getRocketManager() {
        return rocketManager;
    }

    public GdprManager getGdprManager() {
        return gdprManager;
    }

    public GameServicesManager getGameServicesManager() {
        return gameServicesManager;
    }

    public AppLovinManager getAppLovinManager() {
        return appLovinManager;
    }

    public SideAdBoxManager getSideAdBoxManager() {
        return sideAdBoxManager;
    }

    public DigitalStarManager getDigitalStarManager() {
        return digitalStarManager;
    }
}
