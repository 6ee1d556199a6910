/*
 * Boots the application. create() tears down any singletons left from an earlier run, computes a
 * virtual resolution from the device screen, and builds the shared ResourceManager. It then hands
 * two callbacks to a BootManager, which loads game data and the clan and MTG modules. Startup
 * waits on flags: the loading-screen callback sets loadingScreenReady, gameTick latches clansReady
 * and mtgReady once those singletons report initialised, and tryToStartGame then finishes asset
 * loading, starts CoreManager and shows the main screen. Each frame, render() ticks the core,
 * clans and MTG systems before drawing. Screen changes go through setScreen, which disposes the
 * outgoing screen.
 */
package com.torromex.digga;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.torromex.base.GlobalEventBus;
import com.torromex.base.ResourceManager;
import com.torromex.base.exceptions.ReinitializationError;
import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.blackbears.BlackbearsGamesManager;
import com.torromex.clanplatform.ui.ClanSystemParameters;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.clans.ClansAchievementsProvider;
import com.torromex.digga.clans.ClansBackPressManager;
import com.torromex.digga.clans.ClansGameAdapter;
import com.torromex.digga.clans.ClansL10nProvider;
import com.torromex.digga.clans.ClansLeagueProvider;
import com.torromex.digga.clans.ClansLoaderProvider;
import com.torromex.digga.clans.ClansScaleProvider;
import com.torromex.digga.clans.ClansTowerProvider;
import com.torromex.digga.clans.ClansVKProvider;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.screens.LoaderScreen;
import com.torromex.digga.controller.screens.MainScreen;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.loader.ConfigLoader;
import com.torromex.digga.model.core.configuration.loader.ConfigType;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.mtg.MTGAnalyticsAdapter;
import com.torromex.digga.mtg.MTGClansProvider;
import com.torromex.digga.mtg.MTGGameAdapter;
import com.torromex.digga.mtg.MTGScaleProvider;
import com.torromex.mtg.MTGSystemParameters;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.platform.CapPlatformConnector;
import com.torromex.platform.PlatformConnector;
import com.torromex.utils.delegates.DelegateHelper;

import java.io.IOException;
import java.util.Locale;

public class DiggerGame extends ObservableGame {

    /**
     * Reference portrait resolution in virtual units; create() scales the real screen so that one
     * of these two dimensions is matched.
     */
    private static final int BASE_GAME_WIDTH = 320;
    private static final int BASE_GAME_HEIGHT = 568;

    private static final String CLANS_API_KEY = "YOUR_CLANS_API_KEY";
    private static final String JB_CLAN = "https://jb-clans.example";

    private static final String BLACKBEARS_GAMES_URL_ANDROID =
            "https://promos.games.example/json/ANDROID_PROMO_ID";

    private static final String BLACKBEARS_GAMES_URL_IOS =
            "https://promos.games.example/json/IOS_PROMO_ID";

    private static final String BLACKBEARS_SITE_URL = "https://studio-site.example";
    /**
     * Seconds between keyboard-hook polls in gameTick.
     */
    private static final float KEYBOARD_CHECK_PERIOD = 0.1f;

    /**
     * Public constant; initializeMTG uses it as the server URL when the game state reports isJB.
     */
    public static final String JB_API_URL = "https://jb-api.example/api";

    /**
     * Created lazily by getObjectMapper and static, so every caller shares one configured
     * instance.
     */
    private static ObjectMapper OBJECT_MAPPER;

    public static String[] getDebugData() {
        return debugData;
    }

    /**
     * Pushes a line onto the front of the fixed 8-slot buffer: each entry shifts one slot later
     * and the one at index 7 is dropped. E.g. after adding "a" then "b", slot 0 holds "b", slot 1
     * holds "a", and the other slots stay null until filled.
     */
    public static void addDebugData(String data){
        for (int i = debugData.length - 1; i > 0; i--) {
            debugData[i] = debugData[i-1];
        }
        debugData[0] = data;
    }

    private static String[] debugData = new String[8];

    /**
     * Builds the shared mapper on first use with lenient settings: unknown JSON fields and empty
     * beans don't fail, an empty array reads as a null object, and null map values are not
     * written. It then registers a module that converts BBNumber to and from JSON text and returns
     * the mapper.
     */
    public static ObjectMapper getObjectMapper(){

        if(OBJECT_MAPPER == null){
            OBJECT_MAPPER = new ObjectMapper();
            OBJECT_MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            OBJECT_MAPPER.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);
            OBJECT_MAPPER.configure(JsonGenerator.Feature.IGNORE_UNKNOWN, true);
            OBJECT_MAPPER.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        }

        SimpleModule module = new SimpleModule("BBNumberDecoder");
        module.addDeserializer(
                BBNumber.class,
                new JsonDeserializer<BBNumber>() {
                    @Override
                    public BBNumber deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                        // A token with empty text, such as "", reads as null; any other token is
                        // taken as a string and parsed by NumberFactory.
                        if (p.getTextLength() == 0) {
                            return this.getNullValue();
                        } else {
                            return NumberFactory.fromString(p.getValueAsString());
                        }
                    }

                    @Override
                    public BBNumber getNullValue(DeserializationContext ctxt) {
                        return null;
                    }
                }
        );

        module.addSerializer(
                BBNumber.class,
                new JsonSerializer<BBNumber>() {
                    @Override
                    public void serialize(BBNumber value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
                        // Written as a JSON string holding value.toString(), the text form the
                        // deserializer above hands to NumberFactory.
                        gen.writeString(value.toString());
                    }
                }
        );
        OBJECT_MAPPER.registerModule(module);
        return OBJECT_MAPPER;
    }

    /**
     * Virtual resolution used by the viewport and every provider; starts at the base size and is
     * recomputed by each create().
     */
    private static int GAME_WIDTH = BASE_GAME_WIDTH, GAME_HEIGHT = BASE_GAME_HEIGHT;

    public static int getGameWidth() {
        return GAME_WIDTH;
    }

    public static int getGameHeight() {
        return GAME_HEIGHT;
    }

    /**
     * Shared by every screen this class opens, so all of them draw into the same GAME_WIDTH by
     * GAME_HEIGHT space.
     */
    private static Viewport viewport;

    /**
     * Single options object whose shiftScreenWithKeyboard flag gameTick reads on each keyboard
     * poll.
     */
    public static final NativeOptions nativeOptions = new NativeOptions();

    private AssetManager assetManager;
    private ResourceManager resourceManager;
    private PlatformConnector platformConnector;
    private BootManager bootManager;
    /**
     * Startup gates: the first three flip true as the loading screen, clans and MTG become ready,
     * and appStarted stops gameTick from starting the game again. create() resets all four.
     */
    private boolean loadingScreenReady, clansReady, mtgReady, appStarted;
    private float keyboardCheckTimer = 0f;

    /**
     * Defaults to a CapPlatformConnector; the other constructor accepts any PlatformConnector.
     */
    public DiggerGame() {
        this(new CapPlatformConnector());
    }

    public DiggerGame(PlatformConnector connector) {
        platformConnector = connector;
    }


    @Override
    public void create() {
        // Fonts are set up first because initializeBase may pass FontUtils fonts to the
        // ResourceManager builder.
        initializeFontUtils();

        if (new SqbaFacade().getClass().equals(SqbaFacade.class)) {
            Gdx.app.log("Fix", "4.4");
        }

        // Each singleton left from an earlier create() is disposed so the ones built below start
        // fresh; forceStop performs the same teardown.
        if (LocalizationManager.isInitialized()) {
            LocalizationManager.disposeInstance();
        }

        if (CoreManager.isInitialized()) {
            CoreManager.disposeInstance();
        }

        if (ClansCore.isInitialized()) {
            ClansCore.disposeInstance();
        }

        if (BlackbearsGamesManager.isInitialized()) {
            BlackbearsGamesManager.disposeInstance();
        }

        if (MTGPlatform.isInitialized()) {
            MTGPlatform.disposeInstance();
        }

        if (assetManager != null) {
            assetManager.dispose();
            assetManager = null;
        }

        assetManager = new AssetManager();

        // appStarted is reset here too, so after a second create() gameTick can call
        // tryToStartGame again, as can the loading-screen callback.
        loadingScreenReady = clansReady = mtgReady = appStarted = false;

        // Localization must be initialised before the currency multipliers are read from it.
        LocalizationManager.initialize(assetManager, "localization/localization");
        {
            CurrencyHelper.setLocalizedMultipliers(LocalizationManager.getOrNull("MULTIPLIERS"));
            com.torromex.common.helpers.CurrencyHelper.setLocalizedMultipliers(LocalizationManager.getOrNull("MULTIPLIERS"));
        }

        final int screenWidth = Gdx.graphics.getWidth();
        final int screenHeight = Gdx.graphics.getHeight();
        // Aspect ratio (width / height) below which the screen counts as narrow.
        float precision = 0.56f;

        // Narrow screens scale by width, the rest by height
        float scale = (float) Math.pow(2, MathUtils.lerp(
                MathUtils.log(2, (float) screenWidth / BASE_GAME_WIDTH),
                MathUtils.log(2, (float) screenHeight / BASE_GAME_HEIGHT),
                (float) screenWidth / screenHeight < precision ? 0 : 1
        ));

        // With t at 0 or 1, lerp just picks one of the two logs, and raising 2 to it undoes the
        // log, so scale is screenWidth/320 or screenHeight/568. E.g. 1080x1920 has ratio 0.5625,
        // not narrow, so scale is about 3.38 and the size comes to roughly 319x568; 1080x2400 has
        // ratio 0.45, narrow, so scale is 3.375 and the size is roughly 320x711, up to float
        // rounding before the int cast.
        GAME_HEIGHT = (int) ((float) screenHeight / scale);
        GAME_WIDTH = (int) ((float) screenWidth / scale);

        // ScaleHelper then adjusts both virtual sizes; everything below, including the viewport
        // and the providers in initializeBase, uses the adjusted values.
        GAME_HEIGHT = ScaleHelper.scale(GAME_HEIGHT);
        GAME_WIDTH = ScaleHelper.scale(GAME_WIDTH);

        viewport = new StretchViewport(GAME_WIDTH, GAME_HEIGHT);

        // Needs the final GAME_WIDTH/GAME_HEIGHT and the new assetManager, so it must follow the
        // size computation.
        initializeBase();

        // BootManager receives initializeGame and initializeModules as callbacks; it must exist
        // before openLoadingScreen, which registers the loader screen with it and starts it.
        bootManager = new BootManager(platformConnector, this::initializeGame, this::initializeModules);

        // First-boot path with startLoading true; once boot completes, the callback runs on the
        // render thread, marks the loader ready and tries to start the game.
        openLoadingScreen(true, () -> {
            loadingScreenReady = true;
            tryToStartGame();
        });
    }

    @Override
    public void resume() {

        // Points managed textures at the current asset manager before the base class publishes the
        // resume event.
        Texture.setAssetManager(assetManager);

        super.resume();
    }

    @Override
    public void checkResume(Runnable runnable) {
        // Shows the loader with startLoading false; on completion the caller's runnable runs if it
        // is non-null, and then the main screen replaces the loader.
        openLoadingScreen(false, () -> {
            if (runnable != null) {
                runnable.run();
            }

            openMainScreen();
        });
    }

    /**
     * The only assignment to isNewcomer besides its initializer, so the flag can go from true to
     * false but is never set back in this class.
     */
    public static void becameOldfag() {
        isNewcomer = false;
    }

    private static boolean isNewcomer = true;

    private void initializeFontUtils() {
        if (FontUtils.isInitialized()) {
            FontUtils.disposeInstance();
        }

        FontUtils.initialize();
    }

    /**
     * Boot callback: queues the atlases, then rebuilds CoreManager with this game, the connector
     * and the same asset manager.
     */
    private void initializeGame() {
        initializeAssets();

        if (CoreManager.isInitialized()) {
            CoreManager.disposeInstance();
        }
        CoreManager.initialise(this, platformConnector, assetManager);
    }

    private void initializeAssets() {

        // Within this class assetManager is null only after forceStop; in that case the app is
        // told to exit and nothing is queued.
        if (assetManager == null) {
            Gdx.app.exit();
            return;
        }

        // Queues only atlases not already loaded, so repeated boots don't queue them twice; the
        // loading itself completes later, in startGame's finishLoading.
        if (!assetManager.isLoaded(TextureHelper.getDefaultSpritePackPath())) {
            assetManager.load(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        }

        if (!assetManager.isLoaded(TextureHelper.getMinePatchSheetPath())) {
            assetManager.load(TextureHelper.getMinePatchSheetPath(), TextureAtlas.class);
        }

        if (!assetManager.isLoaded(TextureHelper.getAlertSpritePackPath())) {
            assetManager.load(TextureHelper.getAlertSpritePackPath(), TextureAtlas.class);
        }
    }

    private void initializeBase() {

        // The providers receive the virtual size computed in create().
        ClansScaleProvider scaleHelper = new ClansScaleProvider(GAME_WIDTH, GAME_HEIGHT);
        ClansL10nProvider l10nHelper = new ClansL10nProvider();
        ClansLoaderProvider loaderHelper = new ClansLoaderProvider(GAME_WIDTH, GAME_HEIGHT, assetManager);
        ClansBackPressManager backPressManager = new ClansBackPressManager();
        // Resolved on each call, not now: CoreManager is built later, in initializeGame, so this
        // lambda works only once that has happened.
        ITimeAntiCheat timeAntiCheat = () -> CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();

        try {
            ResourceManager.Builder resourceManagerBuilder = new ResourceManager.Builder()
                    .scaleHelper(scaleHelper)
                    .timeAntiCheat(timeAntiCheat)
                    .l10nHelper(l10nHelper)
                    .backPressManager(backPressManager)
                    .assetManager(assetManager)
                    .loaderHelper(loaderHelper);

            // For Chinese, Korean and Japanese, and for language codes containing "hi", "fa" or
            // "tr", the FontUtils fonts are set explicitly; other locales get no fonts from this
            // builder chain. contains is a substring test, so any language code holding those
            // letters matches.
            Locale currentLocale = Locale.getDefault();
            if (currentLocale != null &&
                    (Locale.CHINESE.getLanguage().equals(currentLocale.getLanguage())
                            || Locale.KOREA.getLanguage().equals(currentLocale.getLanguage())
                            || currentLocale.getLanguage().contains("hi")
                            || currentLocale.getLanguage().contains("fa")
                            || currentLocale.getLanguage().contains("tr")
                            || Locale.JAPAN.getLanguage().equals(currentLocale.getLanguage()))) {
                resourceManagerBuilder
                        .regularFont(FontUtils.getInstance().get(FontUtils.Font.Regular))
                        .mediumFont(FontUtils.getInstance().get(FontUtils.Font.Medium))
                        .boldFont(FontUtils.getInstance().get(FontUtils.Font.Bold));
            }
            resourceManager = resourceManagerBuilder.build();

        } catch (ReinitializationError reinitializationError) {
            // On a ReinitializationError the trace is printed and the app is told to exit;
            // resourceManager keeps its previous value, which is null on the first create().
            reinitializationError.printStackTrace();
            Gdx.app.exit();
        }
    }

    private void initializeClans() {

        // The adapter receives openMainScreen as its callback.
        ClansGameAdapter clansGameAdapter = new ClansGameAdapter(assetManager, this::openMainScreen);
        ClansLeagueProvider clansLeagueProvider = new ClansLeagueProvider();
        ClansAchievementsProvider clansAchievementsProvider = new ClansAchievementsProvider();
        ClansVKProvider clansVKProvider = new ClansVKProvider();
        ClansTowerProvider clansTowerProvider = new ClansTowerProvider();

        // Together with the isJB check below, this reads GameConfiguration and CoreManager state,
        // so CoreManager must already be initialised. When the state isJB, JB_CLAN replaces the
        // configured clans URL.
        String clansUrl = GameConfiguration.getInstance().getClansUrl();

        ClanSystemParameters clanSystemParameters = new ClanSystemParameters.Builder()
                .resources(resourceManager)
                .gameAdapter(clansGameAdapter)
                .safeArea(platformConnector.getSafeArea())
                .leagueProvider(clansLeagueProvider)
                .vkProvider(clansVKProvider)
                .achievementsProvider(clansAchievementsProvider)
                .clanServerUrl(CoreManager.getInstance().getGeneralManager().getState().isJB() ? JB_CLAN : clansUrl)
                .clanServerApiKey(CLANS_API_KEY)
                .appVersion(GameConfiguration.getInstance().getServerAppVersion())
                .config(ConfigLoader.getConfigFileHandle(ConfigType.Clans).readString())
                .towerProvider(clansTowerProvider)
                .build();

        ClansCore.initialize(clanSystemParameters);
    }

    private void initializeMTG() {
        MTGGameAdapter mtgGameAdapter = new MTGGameAdapter();
        MTGClansProvider clansProvider = new MTGClansProvider();
        MTGAnalyticsAdapter mtgAnalyticsAdapter = new MTGAnalyticsAdapter();
        MTGScaleProvider mtgScaleProvider = new MTGScaleProvider(GAME_WIDTH, GAME_HEIGHT);

        String mtgUrl = GameConfiguration.getInstance().getMtgUrl();

        // Same server choice as for clans: isJB selects JB_API_URL. A null config handle passes
        // null as the config.
        boolean isJB = CoreManager.getInstance().getGeneralManager().getState().isJB();
        FileHandle configSrc = ConfigLoader.getConfigFileHandle(ConfigType.MTG);

        MTGSystemParameters mtgSystemParameters = new MTGSystemParameters.Builder()
                .config(configSrc != null ? configSrc.readString() : null)
                .serverUrl(isJB ? JB_API_URL : mtgUrl)
                .resources(resourceManager)
                .gameAdapter(mtgGameAdapter)
                .clansProvider(clansProvider)
                .analytics(mtgAnalyticsAdapter)
                .scaleHelper(mtgScaleProvider)
                .build();

        MTGPlatform.initialize(mtgSystemParameters);
    }

    /**
     * Called from the loading-screen callback and from gameTick; this method itself tests only
     * loadingScreenReady and clansReady. appStarted is set after startGame returns, which stops
     * gameTick from calling it again.
     */
    private void tryToStartGame() {
        if (loadingScreenReady && clansReady) {
            startGame();
            appStarted = true;
        }
    }

    private void startGame() {
        // Blocks until every queued atlas is loaded, so CoreManager and the main screen start with
        // those assets available.
        assetManager.finishLoading();

        CoreManager.getInstance().start();

        openMainScreen();

        GlobalEventBus.sendEvent(1);
    }

    @Override
    public void render() {
        float deltaTime = Gdx.graphics.getDeltaTime();

        // Game logic is ticked before super.render so the screen draws this frame's state.
        gameTick(deltaTime);
        super.render();
    }

    private void gameTick(float deltaTime) {

        CoreManager coreManager = CoreManager.getInstance();
        // With no CoreManager, the clans and MTG ticks still run. With a CoreManager whose
        // managers aren't initialised yet, the rest of the tick is skipped, including the
        // readiness checks and keyboard polling.
        if (coreManager != null) {
            coreManager.tick(deltaTime);

            if (!coreManager.isManagersInitialized()) {
                return;
            }
        }

        ClansCore.instanceTick(deltaTime);
        MTGPlatform.instanceTick(deltaTime);

        // Each flag latches true once its singleton reports initialised and is not cleared here.
        if (!clansReady || !mtgReady) {
            if (ClansCore.isInitialized()) {
                clansReady = true;
            }

            if (MTGPlatform.isInitialized()) {
                mtgReady = true;
            }
        }

        // Starts the game once both modules are ready; tryToStartGame still waits for the loading
        // screen's flag.
        if (!appStarted) {
            if (mtgReady && clansReady) {
                tryToStartGame();
            }
        }

        // The timer resets to 0 instead of subtracting the period, so at 60 fps (about 0.0167 s
        // per frame) the sum passes 0.1 on the 6th or 7th frame, depending on float rounding.
        keyboardCheckTimer += deltaTime;
        if (keyboardCheckTimer > KEYBOARD_CHECK_PERIOD) {
            keyboardCheckTimer = 0;

            if (nativeOptions.shiftScreenWithKeyboard) {
                DelegateHelper.run(NativeOptions.checkKeyboardRunnable);
            }
        }
    }

    /**
     * BootManager callback: clans are set up before MTG.
     */
    private void initializeModules() {
        initializeClans();
        initializeMTG();
    }

    /**
     * Package-level entry that publishes a back press through invokeBackPress, which posts it to
     * the render thread.
     */
    void onBackPressed() {
        invokeBackPress();
    }

    private void openLoadingScreen(boolean startLoading, Runnable runnable) {
        // The new screen is made BootManager's state listener before the boot starts; the
        // completion runnable is posted to the render thread and runs on a later frame.
        LoaderScreen screen = new LoaderScreen(viewport, platformConnector.getSafeArea(), assetManager, resourceManager, getBackPressEvent());
        bootManager.setStateListener(screen);
        setScreen(screen);
        bootManager.start(startLoading, () -> Gdx.app.postRunnable(runnable));
    }

    private void openMainScreen() {
        MainScreen screen = new MainScreen(viewport, platformConnector.getSafeArea(), assetManager, resourceManager) {
            @Override
            public void show() {
                super.show();

                // Only the desktop build installs the key listener; on other platforms only
                // super.show runs.
                if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                    return;
                }

                InputAdapter backPress = new InputAdapter() {
                    @Override
                    public boolean keyDown(int keycode) {
                        switch (keycode) {
                            case 111: // KEYCODE_ESC
                            case Keys.BACK:
                                invokeBackPress();
                                break;
                        }
                        // Returning false lets the stage, second in the multiplexer, still receive
                        // the key.
                        return false;
                    }
                };

                InputMultiplexer multiplexer = new InputMultiplexer(backPress, stage);
                Gdx.input.setInputProcessor(multiplexer);
            }
        };

        // Pops controllers off UIStack until MainScreen is on top.
        while (UIStack.peek() != UIStack.Controller.MainScreen) {
            UIStack.controllerClosed();
        }

        // Deferred to the render thread on a later frame, after UIStack has been unwound.
        Gdx.app.postRunnable(() -> setScreen(screen));
    }

    @Override
    public void setScreen(Screen screen) {
        // The outgoing screen is disposed before Game.setScreen hides it and shows the new one.
        Screen currentScreen = getScreen();

        if (currentScreen != null) {
            currentScreen.dispose();
        }

        super.setScreen(screen);
    }

    /**
     * Same teardown as the start of create(), but appStarted and FontUtils are left untouched;
     * with assetManager now null, a later initializeAssets call exits the app.
     */
    void forceStop() {

        if (LocalizationManager.isInitialized()) {
            LocalizationManager.disposeInstance();
        }

        if (CoreManager.isInitialized()) {
            CoreManager.disposeInstance();
        }

        if (ClansCore.isInitialized()) {
            ClansCore.disposeInstance();
        }

        if (BlackbearsGamesManager.isInitialized()) {
            BlackbearsGamesManager.disposeInstance();
        }

        if (MTGPlatform.isInitialized()) {
            MTGPlatform.disposeInstance();
        }

        if (assetManager != null) {
            assetManager.dispose();
            assetManager = null;
        }

        loadingScreenReady = clansReady = mtgReady = false;
    }
}
