/*
 * Boots the game's core for tests on libGDX's headless backend. startGdx starts the application
 * once, installs a GL that answers zero and a Files whose local handles land in a temporary save
 * folder, then loads localization and the configuration on the render thread. initializeCore
 * builds CoreManager with a connector, waits for its postponed initialization and gives the player
 * the id "77"; initializeModules then builds the clans and the tower game on the same resources.
 * onGdxThread runs each step on the render thread and blocks until it ends, and stop disposes the
 * singletons and puts the backend's Files back.
 */
package com.torromex.digga.model.core;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.torromex.clanplatform.ui.ClanSystemParameters;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.base.ResourceManager;
import com.torromex.base.exceptions.ReinitializationError;
import com.torromex.digga.ObservableGame;
import com.torromex.digga.clans.ClansAchievementsProvider;
import com.torromex.digga.clans.ClansBackPressManager;
import com.torromex.digga.clans.ClansGameAdapter;
import com.torromex.digga.clans.ClansL10nProvider;
import com.torromex.digga.clans.ClansLeagueProvider;
import com.torromex.digga.clans.ClansLoaderProvider;
import com.torromex.digga.clans.ClansScaleProvider;
import com.torromex.digga.clans.ClansTowerProvider;
import com.torromex.digga.clans.ClansVKProvider;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.loader.ConfigLoader;
import com.torromex.digga.model.core.configuration.loader.ConfigType;
import com.torromex.digga.model.game.entities.general.GeneralState;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.mtg.MTGAnalyticsAdapter;
import com.torromex.digga.mtg.MTGClansProvider;
import com.torromex.digga.mtg.MTGGameAdapter;
import com.torromex.digga.mtg.MTGScaleProvider;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.MTGSystemParameters;
import com.torromex.platform.CapPlatformConnector;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * The boot as DiggerGame runs it, on the headless backend: localization and the shipped
 * configuration, CoreManager with the desktop connector, the managers, then the clans; the save
 * goes to a folder of its own. (Retrofit takes the Android platform when android.os.Build is on
 * the class path, so the tests using this run under Robolectric.)
 */
public class CoreTestGame extends ObservableGame {
    /**
     * The folder that every local file resolves under; non-null also marks libGDX as started, and
     * newSaveFolder replaces it.
     */
    private static FileHandle folder;
    private static HeadlessApplication application;
    /**
     * The backend's own Files, which handles every call but local and which stop restores.
     */
    private static Files files;

    @Override
    public void create() { }

    /**
     * Runs the resume work at once, on the calling thread.
     */
    @Override
    public void checkResume(Runnable runnable) {
        runnable.run();
    }

    /** Starts libGDX and loads the configuration, once per class loader. */
    public static void startGdx() throws InterruptedException {
        // A second call in the same class loader would start a second application, so it returns
        // here.
        if (folder != null) {
            return;
        }
        application = new HeadlessApplication(new ApplicationAdapter() { });
        // The headless backend has no GL: one that answers zero lets the clans build their views.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? false
                        : method.getReturnType() == float.class ? 0f : null);
        // A fresh temporary folder, so the first launch finds no save.
        folder = FileHandle.tempDirectory("dgr-core");
        files = Gdx.files;
        // The proxy reads folder on each local call rather than capturing it, so swapping folder
        // later redirects saving without rebuilding the proxy.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class},
                (proxy, method, args) -> method.getName().equals("local")
                        ? folder.child((String) args[0]) : method.invoke(files, args));
        // Loading runs on the render thread and finishes before startGdx returns, so tests can
        // read the configuration at once.
        onGdxThread(() -> {
            LocalizationManager.initialize(new AssetManager(), "localization/localization");
            GameConfiguration.initialise(
                    ConfigLoader.getConfigFileHandle(ConfigType.Game).readString(),
                    ConfigLoader.getConfigFileHandle(ConfigType.Offers).readString());
        });
    }

    /** Lets go of the game, the clans, the tower game and libGDX, so that other tests start clean. */
    public static void stop() {
        CoreManager.disposeInstance();
        ClansCore.disposeInstance();
        MTGPlatform.disposeInstance();
        // Only a started application is exited; clearing folder lets the next startGdx start over.
        if (application != null) {
            application.exit();
            Gdx.files = files;
            application = null;
            folder = null;
        }
    }

    /** A first launch: the save folder starts empty. */
    public static void newSaveFolder() {
        // The Files proxy resolves against folder on every call, so the core built next sees this
        // empty folder, while an earlier core's saves stay in the old one.
        folder = FileHandle.tempDirectory("dgr-core");
    }

    /**
     * CoreManager.initialise and the managers, as the boot's initializeModel step does; the player
     * gets the id the server gives in the boot's checkUser step.
     */
    public static CoreManager initializeCore(ObservableGame game) throws InterruptedException {
        return initializeCore(game, new CapPlatformConnector());
    }

    public static CoreManager initializeCore(ObservableGame game, CapPlatformConnector connector) throws InterruptedException {
        // initialise gets a new AssetManager each time; the connector is the one the caller
        // passes, so a recording subclass sees what the game hands it.
        CoreManager.initialise(game, connector, new AssetManager());
        CountDownLatch initialized = new CountDownLatch(1);
        // The callback counts the latch down; the test fails if it has not run within 30 s.
        CoreManager.getInstance().postponedInitialization(initialized::countDown);
        assertTrue(initialized.await(30, TimeUnit.SECONDS));
        ((GeneralState) CoreManager.getInstance().getGeneralManager().getState())
                .parseIosMap(Collections.singletonMap("playerId", "77"));
        return CoreManager.getInstance();
    }

    /** The clans and the tower game as DiggerGame.initializeModules builds them; the game starts once they exist. */
    public static void initializeModules() throws Exception {
        // If the clans already exist nothing is built, the tower game included.
        if (ClansCore.isInitialized()) {
            return;
        }
        AssetManager assetManager = new AssetManager();
        ResourceManager resources;
        ClanSystemParameters parameters;
        MTGSystemParameters mtgParameters;
        try {
            // One ResourceManager serves both the clans and the tower game; its time source looks
            // up CoreManager.getInstance() on each call, so it follows whichever core is current.
            resources = new ResourceManager.Builder()
                .scaleHelper(new ClansScaleProvider(320, 568))
                .timeAntiCheat(() -> CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime())
                .l10nHelper(new ClansL10nProvider())
                .backPressManager(new ClansBackPressManager())
                .assetManager(assetManager)
                .loaderHelper(new ClansLoaderProvider(320, 568, assetManager))
                .build();
            parameters = new ClanSystemParameters.Builder()
                .resources(resources)
                .gameAdapter(new ClansGameAdapter(assetManager, () -> { }))
                .safeArea(com.torromex.common.SafeArea.NONE)
                .leagueProvider(new ClansLeagueProvider())
                .vkProvider(new ClansVKProvider())
                .achievementsProvider(new ClansAchievementsProvider())
                .clanServerUrl(GameConfiguration.getInstance().getClansUrl())
                .clanServerApiKey("test")
                .appVersion(GameConfiguration.getInstance().getServerAppVersion())
                .config(ConfigLoader.getConfigFileHandle(ConfigType.Clans).readString())
                .towerProvider(new ClansTowerProvider())
                .build();
            mtgParameters = new MTGSystemParameters.Builder()
                .config(ConfigLoader.getConfigFileHandle(ConfigType.MTG).readString())
                .serverUrl(GameConfiguration.getInstance().getMtgUrl())
                .resources(resources)
                .gameAdapter(new MTGGameAdapter())
                .clansProvider(new MTGClansProvider())
                .analytics(new MTGAnalyticsAdapter())
                .scaleHelper(new MTGScaleProvider(320, 568))
                .build();
        } catch (ReinitializationError e) {
            // Rethrown unchecked, so a second build in one run fails the test.
            throw new IllegalStateException(e);
        }
        // Both start on the render thread, clans first, as the tower game's parameters take a
        // clans provider.
        onGdxThread(() -> {
            ClansCore.initialize(parameters);
            MTGPlatform.initialize(mtgParameters);
        });
    }

    public static void onGdxThread(Runnable runnable) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // Holds whatever the runnable throws, to rethrow on the calling thread.
        Throwable[] failure = new Throwable[1];
        Gdx.app.postRunnable(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                // Catching every throwable lets the latch still count down, so a failing step ends
                // the wait at once instead of after the timeout.
                failure[0] = t;
            }
            latch.countDown();
        });
        // A step that has not finished in 30 s fails the test; a step that threw is rethrown below
        // as an AssertionError with the original as its cause.
        assertTrue(latch.await(30, TimeUnit.SECONDS));
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }
}
