/*
 * Holds one process-wide instance that owns the clan system's collaborators: providers taken from
 * the startup parameters, a request manager, sheet and event managers, queued textures and an
 * alert system. Callers must run initialize first and then loadFrom. Only loadFrom creates the
 * rewarding and warehouse managers and the save state, so ticking stays idle until it has run.
 * createClanController must finish loading the queued textures before opening a controller, so it
 * blocks until they are loaded. It then sets linear filtering and chains a score update into a
 * battle-info request. disposeInstance releases the asset manager and clears the instance so
 * initialize can run again.
 */
package com.torromex.clanplatform.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.alertSystem.AlertSystem;
import com.torromex.clanplatform.ui.banners.controller.BannersMetaController;
import com.torromex.clanplatform.ui.controller.ClanController;
import com.torromex.clanplatform.ui.controller.ClanMainController;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.RequestsManager;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.clanplatform.ui.model.events.EventManager;
import com.torromex.clanplatform.ui.model.rewards.RewardingManager;
import com.torromex.clanplatform.ui.model.sheets.SheetManager;
import com.torromex.clanplatform.ui.model.warehouse.WarehouseManager;
import com.torromex.clanplatform.ui.providers.AchievementsProvider;
import com.torromex.clanplatform.ui.providers.LeagueProvider;
import com.torromex.clanplatform.ui.providers.TowerProvider;
import com.torromex.clanplatform.ui.providers.VKProvider;
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.CrossPlatformIconFactory;
import com.torromex.common.SafeArea;

import java.math.BigDecimal;

public class ClansCore {

    /**
     * Stays null until initialize runs and again after disposeInstance; every static accessor
     * checks or returns this field.
     */
    private static ClansCore INSTANCE;
    private ResourceManager resourceManager;
    private GameConnector gameConnector;
    private LeagueProvider leagueProvider;
    private AchievementsProvider achievementsProvider;
    private RequestsManager requestsManager;
    private SheetManager sheetManager;
    private RewardingManager rewardingManager;
    private WarehouseManager warehouseManager;
    private EventManager eventManager;
    private BannersMetaController bannersMetaController;
    private ClansSaveState saveState;
    private CrossPlatformIconFactory crossIconFactory;

    /**
     * Passed unchanged to RequestsManager as its debug flag.
     */
    private static final boolean ON_DEBUG = false;
    private final static String LOG_TAG = "ClansCore";
    private String clanServerApiKey;
    private String appVersion;
    private String clanServerUrl;
    private SafeArea safeArea;
    private VKProvider vkProvider;

    private AlertSystem alertSystem;

    private AssetManager assetManager;
    /**
     * Set once the three sprite textures have had their filter applied, so later controller
     * openings skip that step.
     */
    private boolean texturesReady;
	private TowerProvider towerProvider;

    //--- Initialize ---------------------------------------------------------------------------------------------------

    /**
     * Method used to create singleton instance of {@link ClansCore} class
     *
     * @param parameters wrapper class for creating clans
     * @see ClanSystemParameters
     */
    public static void initialize(ClanSystemParameters parameters) {
        // A second initialize call is logged and ignored, so the first parameters stay in effect
        // until disposeInstance.
        if (isInitialized()) {
            Gdx.app.error(LOG_TAG, String.format("Can not instantiate %s. Instance already exists!", LOG_TAG));
        } else {
            INSTANCE = new ClansCore(parameters);
        }
    }

    /**
     * Method used to check does singleton instance created
     *
     * @return bool is instance already created
     */
    public static boolean isInitialized() {
        return INSTANCE != null;
    }

    /**
     * Method used to free AssetManager assets and reset singleton object to null;
     */
    public static void disposeInstance() {
        if (isInitialized()) {
            // The asset manager is disposed before the reference is cleared, so queued and loaded
            // atlases and textures are released with the instance.
            if (INSTANCE.assetManager != null) INSTANCE.assetManager.dispose();
            INSTANCE = null;
        }
    }

    private ClansCore(ClanSystemParameters parameters) {
        // With null parameters every field stays null and no configuration, managers or assets are
        // set up.
        if (parameters == null) return;
        resourceManager = parameters.getResourceManager();
        leagueProvider = parameters.getLeagueProvider();
        gameConnector = new GameConnector(parameters.getGameAdapter());
        achievementsProvider = parameters.getAchievementsProvider();
        clanServerApiKey = parameters.getClanServerApiKey();
        appVersion = parameters.getAppVersion();
        clanServerUrl = parameters.getClanServerUrl();
        safeArea = parameters.getSafeArea();
        vkProvider = parameters.getVkProvider();
        // resourceManager is assigned first because getAssetManager and the helper lookups read
        // it.
        crossIconFactory = new CrossPlatformIconFactory(
                resourceManager.getHelperProvider().getScaleHelper(),
                resourceManager.getHelperProvider().getTextureHelper(),
                getAssetManager());
        towerProvider = parameters.getTowerProvider();

        // The configuration is set up before the managers are built, and isClansAvailable later
        // reads it through ClansConfiguration.getInstance.
        ClansConfiguration.initialise(parameters.getConfig());

        initializeManagers();

        alertSystem = new AlertSystem(getAssetManager());
    }

    private void initializeManagers() {

        // Built before the event manager, which receives it as a constructor argument.
        requestsManager = new RequestsManager(
                gameConnector,
                clanServerUrl,
                clanServerApiKey,
                appVersion,
                ON_DEBUG
        );
            sheetManager = new SheetManager();
        // Only queues loads here; the assets become usable after createClanController forces them
        // to finish.
        initializeAssets();
        eventManager = new EventManager(resourceManager.getTimeAntiCheat(), requestsManager);
    }

    private void initializeAssets() {
        assetManager = resourceManager.getAssetManager();
        // The atlas and sprite paths depend on the scale helper's folder name, so each resolution
        // reads its own files.
        assetManager.load(TextureUtils.getIconBuilderSheetPath(getScaleHelper().getFolderName()), TextureAtlas.class);
        assetManager.load(TextureUtils.getFlagsSheet(), TextureAtlas.class);
        assetManager.load(TextureUtils.getClanIconDefaultSheet(), TextureAtlas.class);

        assetManager.load(TextureUtils.getBigCurrencySpritePath(getScaleHelper().getFolderName()), Texture.class);
        assetManager.load(TextureUtils.getBigScoreSpritePath(getScaleHelper().getFolderName()), Texture.class);
        assetManager.load(TextureUtils.getSmallScoreSpritePath(getScaleHelper().getFolderName()), Texture.class);
    }

    private void applyTextureFiltrations() {
        // finishLoadingAsset blocks until the named asset is ready, and the isLoaded check skips
        // that wait for assets already loaded.
        if (!assetManager.isLoaded(TextureUtils.getIconBuilderSheetPath(getScaleHelper().getFolderName()), TextureAtlas.class)) {
            assetManager.finishLoadingAsset(TextureUtils.getIconBuilderSheetPath(getScaleHelper().getFolderName()));
        }
        if (!assetManager.isLoaded(TextureUtils.getFlagsSheet(), TextureAtlas.class)) {
            assetManager.finishLoadingAsset(TextureUtils.getFlagsSheet());
        }
        if (!assetManager.isLoaded(TextureUtils.getClanIconDefaultSheet(), TextureAtlas.class)) {
            assetManager.finishLoadingAsset(TextureUtils.getClanIconDefaultSheet());
        }
        if (!assetManager.isLoaded(TextureUtils.getBigCurrencySpritePath(getScaleHelper().getFolderName()), Texture.class)) {
            assetManager.finishLoadingAsset(TextureUtils.getBigCurrencySpritePath(getScaleHelper().getFolderName()));
        }
        if (!assetManager.isLoaded(TextureUtils.getBigScoreSpritePath(getScaleHelper().getFolderName()), Texture.class)) {
            assetManager.finishLoadingAsset(TextureUtils.getBigScoreSpritePath(getScaleHelper().getFolderName()));
        }
        if (!assetManager.isLoaded(TextureUtils.getSmallScoreSpritePath(getScaleHelper().getFolderName()), Texture.class)) {
            assetManager.finishLoadingAsset(TextureUtils.getSmallScoreSpritePath(getScaleHelper().getFolderName()));
        }
        // get would fail on an unloaded texture, so filtering runs only after all six assets are
        // confirmed loaded above.
        if (!texturesReady) {
            assetManager.get(TextureUtils.getBigCurrencySpritePath(getScaleHelper().getFolderName()), Texture.class)
                    .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            assetManager.get(TextureUtils.getBigScoreSpritePath(getScaleHelper().getFolderName()), Texture.class)
                    .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            assetManager.get(TextureUtils.getSmallScoreSpritePath(getScaleHelper().getFolderName()), Texture.class)
                    .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            texturesReady = true;
        }
    }

    //--- Load\Save ----------------------------------------------------------------------------------------------------

    /**
     * Method used to initialize first-time parameters
     *
     * @param state saved state
     */
    public void loadFrom(IClansSaveState state) {
        // Only the first call has any effect; once the save state exists, later states are
        // ignored.
        if (saveState != null) return;

        ClansSaveState loaded;
        // Anything that is not a ClansSaveState, including null, is treated as no saved data, and
        // the managers start from a null state.
        if (state instanceof ClansSaveState) {
            loaded = (ClansSaveState) state;
        } else {
            loaded = null;
        }

        // Each manager is given the matching part of the loaded state, or null for a fresh start.
        rewardingManager = new RewardingManager(loaded != null ? loaded.getRewardingState() : null);

        warehouseManager = new WarehouseManager(loaded != null ? loaded.getWarehouseState() : null,
                resourceManager.getTimeAntiCheat());

        // The new save state holds the managers' own state objects, so later saves reflect their
        // current data.
        saveState = new ClansSaveState();
        saveState.setWarehouseState(warehouseManager.getState());
        saveState.setRewardingState(rewardingManager.getState());
        // Evaluated as (loaded and already shown) or nickname not default, so a player who has
        // changed the default nickname is marked as shown even without saved data.
        if (loaded != null && loaded.isNicknameEditorShowed() || !gameConnector.isNicknameDefault())
            saveState.setNicknameEditorShowed();
    }

    /**
     * Method used to trigger player initialization when clans are available
     */
    public void postInit() {
        // The player is initialized on the server only once the score reaches the enable
        // threshold.
        if (!isClansAvailable()) return;
        requestsManager.initializePlayer();
    }

    /**
     * @return singleton object
     */
    public static ClansCore getInstance() {
        return INSTANCE;
    }

    //--- Getters ------------------------------------------------------------------------------------------------------
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public IScaleHelper getScaleHelper() {
        return resourceManager.getHelperProvider().getScaleHelper();
    }

    public IL10nHelper getL10nHelper() {
        return resourceManager.getHelperProvider().getL10nHelper();
    }

    public LeagueProvider getLeagueProvider() {
        return leagueProvider;
    }

    public AchievementsProvider getAchievementsProvider() {
        return achievementsProvider;
    }

    public VKProvider getVkProvider() {
        return vkProvider;
    }

    public RequestsManager getRequestsManager() {
        return requestsManager;
    }

    public AssetManager getAssetManager() {
        return resourceManager.getAssetManager();
    }

    public SheetManager getSheetManager() {
        // Creates a SheetManager on the first call if the field is still null, then keeps
        // returning that one.
        return sheetManager == null ? (sheetManager = new SheetManager()) : sheetManager;
    }

    public GameConnector getGameConnector() {
        return gameConnector;
    }

    public AlertSystem getAlertSystem() {
        return alertSystem;
    }

    public ILoaderHelper getLoaderManager() {
        return resourceManager.getHelperProvider().getLoaderHelper();
    }

    public RewardingManager getRewardingManager() {
        return rewardingManager;
    }

    public WarehouseManager getWarehouseManager() {
        return warehouseManager;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public IClansSaveState getSaveState() {
        return saveState;
    }

    public CrossPlatformIconFactory getIconFactory() {
        return crossIconFactory;
    }

    public TowerProvider getTowerProvider() {
        return towerProvider;
    }

    public BannersMetaController getBannersMetaController() {
        // Built and initialized on the first request only; until then tick skips it.
        if (bannersMetaController == null) {
            bannersMetaController = new BannersMetaController(null);
            bannersMetaController.initialize();
        }
        return bannersMetaController;
    }

    //--- Main tick ----------------------------------------------------------------------------------------------------

    public static void instanceTick(float deltaTime) {
        // Safe to call every frame before initialize or after disposeInstance; it does nothing
        // without an instance.
        if (INSTANCE != null) {
            INSTANCE.tick(deltaTime);
        }
    }

    /**
     * Main update method. Updates the warehouse once the save state is loaded
     */
    private void tick(float deltaTime) {
        // warehouseManager is created only by loadFrom, so ticking waits until the save state
        // exists.
        if (isWaitForLoadingInfo()) return;

        warehouseManager.tick(deltaTime);
        if (bannersMetaController != null) bannersMetaController.tick(deltaTime);
    }

    //--- Controller ---------------------------------------------------------------------------------------------------

    /**
     * Method that initialize creation of controller
     *
     * @param width width of screen
     * @param height height of screen
     * @return clan controller
     * @see ClanController
     */
    public ClanController createClanController(float width, float height) {
        // Blocks until the clan textures are loaded and filtered, because the controller's views
        // draw from them.
        applyTextureFiltrations();

        // Battle info is requested only after the score update succeeds, and its result goes
        // straight to the event manager.
        Runnable success = () -> requestsManager.getBattleInfo(
                eventManager::setBattleInfo,
                null
        );
        requestsManager.updateScore(success, null);

        // Windows left open by an earlier controller are closed before a new controller is
        // returned.
        sheetManager.closeAllWindows();
        return new ClanMainController(width, height, safeArea);
    }

    //--- Other methods ------------------------------------------------------------------------------------------------

    /**
     * @return bool is save state not loaded yet
     */
    public boolean isWaitForLoadingInfo() {
        return saveState == null;
    }

    /**
     * @return bool is player have enough resources to use Clan System
     */
    public boolean isClansAvailable() {
        BigDecimal score = gameConnector.getScore();
        BigDecimal enableScore = ClansConfiguration.getInstance().getClanEnableScore();
        // A missing score or threshold counts as zero, so with no threshold set any non-negative
        // score passes.
        score = score == null ? BigDecimal.ZERO : score;
        enableScore = enableScore == null ? BigDecimal.ZERO : enableScore;
        // compareTo ignores scale, so a score of 1000.00 against a threshold of 1000 counts as
        // equal and returns true, while 500 against 1000 returns false.
        return score.compareTo(enableScore) >= 0;
    }
}
