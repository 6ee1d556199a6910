/*
 * Process-wide singleton that wires the game's subsystems from system parameters, queues the
 * currency and coin textures, and drives periodic saving. initialize builds the instance with
 * connector, config and network manager. loadFrom then creates the game and tower managers once.
 * isInitialized and tick stay inactive until the tower state's initialization event sets loaded.
 * After that, each tick computes a missing normal game cost while the tower is visible and saves
 * the tower every 60 seconds of accumulated delta. Visibility and availability pass when the
 * connector score reaches a configured threshold or a tower with blocks already exists.
 */
package com.torromex.mtg.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.mtg.MTGSystemParameters;
import com.torromex.mtg.TextureUtils;
import com.torromex.mtg.controller.MTGController;
import com.torromex.mtg.game.ClansProvider;
import com.torromex.mtg.game.GameConnector;
import com.torromex.mtg.game.IAnalyticsAdapter;
import com.torromex.mtg.model.config.MTGConfiguration;
import com.torromex.mtg.model.game.GameManager;
import com.torromex.mtg.model.network.MTGNetworkManager;
import com.torromex.mtg.model.tower.Tower;
import com.torromex.mtg.model.tower.TowerManager;

import java.math.BigDecimal;

public class MTGPlatform {
    /**
     * Null until initialize runs and again after disposeInstance, so static callers must
     * null-check through getInstance or use instanceTick.
     */
    private static MTGPlatform INSTANCE = null;
    private static final float SAVE_PERIOD = 60.0f;

    /**
     * Set only by the tower initialization callback in loadFrom; it gates tick and isInitialized.
     */
    private boolean loaded = false;

    private ResourceManager resourceManager;

    /**
     * Null until loadFrom runs; it doubles as the guard against a second load and as the signal
     * for isWaitForLoadingInfo.
     */
    private MTGSaveState saveState;
    private GameManager gameManager;
    private TowerManager towerManager;
    private GameConnector gameConnector;
    private MTGNetworkManager networkManager;
    private ClansProvider clansProvider;
    private IAnalyticsAdapter analyticsAdapter;
    private IScaleHelper scaleHelper;

    /**
     * Starts at 0, so the first tick after loading saves at once; for example, a delta of 0.016
     * gives -0.016, a save, and a reset to 60.
     */
    private float saveTimer;

    public static MTGPlatform getInstance() {
        return INSTANCE;
    }

    public static void initialize(final MTGSystemParameters parameters) {
        INSTANCE = new MTGPlatform(parameters);
    }

    private MTGPlatform (final MTGSystemParameters parameters) {
        resourceManager = parameters.getResourceManager();

        // AssetManager.load only queues the textures; they become usable once the asset manager
        // finishes loading them.
        initializeAssets(resourceManager);

        gameConnector = new GameConnector(parameters.getGameAdapter());
        // Config must be in place before any tower checks, because isTowerVisible,
        // isTowerAvailable and getTowerScore read MTGConfiguration.getInstance().
        MTGConfiguration.initialize(parameters.getConfig());
        networkManager = new MTGNetworkManager(parameters.getServerUrl(), gameConnector);
        clansProvider = parameters.getClansProvider();
        analyticsAdapter = parameters.getAnalyticsAdapter();
        scaleHelper = parameters.getScaleHelper();

    }

    public static boolean isInitialized() {
        return INSTANCE != null && INSTANCE.loaded;
    }

    public static void disposeInstance() {
        // The tower manager is disposed before the singleton is dropped, because nothing can reach
        // it afterwards.
        if (INSTANCE != null && INSTANCE.getTowerManager() != null) {
            INSTANCE.getTowerManager().dispose();
        }

        INSTANCE = null;
    }

    private void initializeAssets(final ResourceManager resources) {
        AssetManager assetManager = resources.getAssetManager();

        IScaleHelper scaleHelper = resources.getHelperProvider().getScaleHelper();
        assetManager.load(TextureUtils.getSmallCurrencySpritePath(scaleHelper.getFolderName()), Texture.class);
        assetManager.load(TextureUtils.getBigCurrencySpritePath(scaleHelper.getFolderName()), Texture.class);
        assetManager.load(TextureUtils.getSmallCoinsSpritePath(scaleHelper.getFolderName()), Texture.class);
        assetManager.load(TextureUtils.getBigCoinsSpritePath(scaleHelper.getFolderName()), Texture.class);
    }

    public void loadFrom(final IMTGSaveState load) {
        if (this.saveState != null) {
            return;
        }

        // A null load or any other IMTGSaveState implementation counts as having no saved data, so
        // GameManager receives a null state.
        MTGSaveState state = (load instanceof MTGSaveState) ? (MTGSaveState)load : null;

        gameManager = new GameManager(state != null ? state.getGameState() : null, resourceManager.getTimeAntiCheat(),
                analyticsAdapter);
        towerManager = new TowerManager();

        saveState = new MTGSaveState();
        // saveState holds the state object returned by the game manager, and getSaveState exposes
        // that object.
        saveState.setGameState(gameManager.getState());

        // loaded flips only when the tower manager reports initialization, which can come after
        // this method returns.
        towerManager.getState().getInitializationEvent().subscribe(towerState -> {
            loaded = true;
        });
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public GameConnector getGameConnector() {
        return gameConnector;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public TowerManager getTowerManager() {
        return towerManager;
    }

    public IMTGSaveState getSaveState() {
        return saveState;
    }

    public MTGNetworkManager getNetworkManager() {
        return networkManager;
    }

    public ClansProvider getClansProvider() {
        return clansProvider;
    }

    public IAnalyticsAdapter getAnalyticsAdapter() {
        return analyticsAdapter;
    }

    public IScaleHelper getScaleHelper() {
        // Falls back to the resource manager's scale helper when the parameters supplied none.
        return scaleHelper != null ? scaleHelper : resourceManager.getHelperProvider().getScaleHelper();
    }

    public static void instanceTick(final float delta) {
        if (INSTANCE != null) {
            INSTANCE.tick(delta);
        }
    }

    public void tick(final float delta) {
        if (!loaded) {
            return;
        }

        if (isTowerVisible()) {
            // compareTo(...) < 1 means the cost is zero or negative; for example, a cost of 0
            // gives 0, so the cost is recomputed.
            if (gameManager.getState().getNormalGameCost().compareTo(BigDecimal.ZERO) < 1) {
                //normal game cost is not set up. Compute it
                gameManager.updateNormalGameCost();
            }
        }

        saveTimer -= delta;
        if (saveTimer <= 0.0f) {
            if (towerManager != null) {
                towerManager.saveTower();
            }
            saveTimer = SAVE_PERIOD;
        }
    }

    public MTGController createController(final float width, final float height) {
        return new MTGController(width, height);
    }

    public boolean isWaitForLoadingInfo() {
        return saveState == null;
    }

    public boolean isTowerVisible() {
        // A threshold of 5 against a score of 5 gives compareTo 0, so the tower shows; the same
        // holds for any existing tower.
        return MTGConfiguration.getInstance().getMineShowAtLevel().compareTo(gameConnector.getScore()) <= 0 ||
                isPlayerTowerExist();
    }

    public boolean isPlayerTowerExist() {
        // A tower counts as existing only when it holds at least one block.
        return towerManager != null && towerManager.getState() != null &&
                towerManager.getState().getTower() != null &&
                towerManager.getState().getTower().countBlocks() > 0;
    }

    public boolean isTowerAvailable() {
        return MTGConfiguration.getInstance().getMineAvailableAtLevel().compareTo(gameConnector.getScore()) <= 0 ||
                isPlayerTowerExist();
    }

    public double getTowerScore() {
        // Before loading completes, the score is 0; afterwards it is bonus per level times tower
        // level, so a bonus of 0.5 at level 4 gives 2.0.
        if (MTGPlatform.isInitialized() && towerManager != null) {
            Tower tower = MTGPlatform.getInstance().getTowerManager().getState().getTower();
            if (tower != null) {
                return MTGConfiguration.getInstance().getBonusByLevel() * tower.getLevel();
            }
        }
        return 0;
    }
}
