/*
 * Starts one MTGPlatform per call for tests, on a headless libGDX application whose GL calls all
 * answer zero, with a clock the tests move by hand and an in-memory host game. Tests call start
 * before MTGPlatform.getInstance; it first disposes the previous platform and zeroes the host's
 * balances, so tests share the static host and clock but not balances. waitFor then lets
 * asynchronous work finish by pumping frames on the render thread and Android's main looper until
 * a condition holds.
 */
package com.torromex.mtg;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.torromex.base.ResourceManager;
import com.torromex.base.exceptions.ReinitializationError;
import com.torromex.base.implementations.BaseScaleHelper;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.mtg.game.ClansProvider;
import com.torromex.mtg.game.IAnalyticsAdapter;
import com.torromex.mtg.game.IGameAdapter;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.entities.PlayerProfile;
import com.torromex.utils.delegates.Action;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the tower game as DiggerGame.initializeMTG does (MTGSystemParameters, MTGPlatform,
 * loadFrom), on the headless backend under Robolectric, with a host game that keeps its coins and crystals here.
 */
public class MTGTestPlatform {
    /**
     * Milliseconds returned by the clock on every read; static and never reset by start, so a test
     * that depends on it sets it itself, as GameManagerTest does.
     */
    public static long now = 1_000_000L;

    /**
     * One host for all tests; start zeroes its coins, crystals and coin alerts but leaves
     * coinsPerSecond at whatever a test set it to.
     */
    public static final HostGame host = new HostGame();

    public static void start(String serverUrl) {
        // Only the first call creates the application; later calls keep it and its render thread,
        // which waitFor posts to.
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            }, new HeadlessApplicationConfiguration());
        }
        if (Gdx.gl == null) {
            // The headless backend has no GL: one that answers zero lets fonts and textures load.
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                    (proxy, method, args) -> zero(method.getReturnType()));
        }
        // Dropping the previous instance first lets initialize run again in the same JVM for each
        // test.
        MTGPlatform.disposeInstance();
        host.coins = BigDecimal.ZERO;
        host.crystals = BigDecimal.ZERO;
        host.coinAlerts.clear();

        // Reads now on each call, so moving now in a test moves the platform's time without
        // restarting it.
        ITimeAntiCheat clock = () -> now;
        ResourceManager resources;
        try {
            resources = new ResourceManager.Builder()
                    .assetManager(new AssetManager())
                    .scaleHelper(new BaseScaleHelper(320, 568))
                    .timeAntiCheat(clock)
                    .l10nHelper(new Texts())
                    .build();
        } catch (ReinitializationError e) {
            // Wrapped as an unchecked exception so start and its callers need not declare the
            // builder's error.
            throw new IllegalStateException(e);
        }

        // The platform's configuration comes from the mtg.json asset; the clans provider always
        // answers with an empty list.
        MTGSystemParameters parameters = new MTGSystemParameters.Builder()
                .config(Gdx.files.internal("mtg.json").readString())
                .serverUrl(serverUrl)
                .resources(resources)
                .gameAdapter(host)
                .clansProvider((ClansProvider) (count, callback, onError) -> callback.invoke(Collections.emptyList()))
                .analytics(new Analytics())
                .build();
        MTGPlatform.initialize(parameters);
        // Blocks until every asset queued on the manager so far has loaded, before loadFrom runs.
        resources.getAssetManager().finishLoading();
        MTGPlatform.getInstance().loadFrom(null);
    }

    /**
     * Return value for proxied GL calls: false, 0, 0f or 0L for those primitive types, an empty
     * string for String, and null for every other type.
     */
    private static Object zero(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        return type == String.class ? "" : null;
    }

    /**
     * Runs the runnables posted to the render thread until the condition holds, for 600 frames
     * at most: ten seconds at least (60 frames a second). A frame that has not come a minute after
     * the start (the render thread is gone) fails the test.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // One deadline for the whole wait, not one per frame, so 600 slow frames cannot stretch it
        // past a minute.
        long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        // The condition is checked before each frame, so one that already holds returns at once
        // without posting anything.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            CountDownLatch latch = new CountDownLatch(1);
            // The render thread counts the latch down when it reaches this runnable, after the
            // runnables posted before it.
            Gdx.app.postRunnable(latch::countDown);
            // The timeout is what is left of the minute; a remainder at or below zero makes await
            // return false at once.
            if (!latch.await(deadline - System.nanoTime(), TimeUnit.NANOSECONDS)) {
                throw new AssertionError("No frame from the render thread within a minute");
            }
            // Retrofit answers on Android's main looper (it takes the Android platform whenever
            // android.os.Build is on the class path, so these tests run under Robolectric).
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Keeps balances in public fields so tests can set and read them directly.
     */
    public static class HostGame implements IGameAdapter {
        public BigDecimal coins = BigDecimal.ZERO;
        public BigDecimal crystals = BigDecimal.ZERO;
        public BigDecimal coinsPerSecond = BigDecimal.TEN;
        public final List<BigDecimal> coinAlerts = new ArrayList<>();

        @Override
        public void spendCoins(BigDecimal amount, Runnable onSuccess, Action<String> onFailed) {
            // An amount above the balance fails with "no coins" and leaves the balance unchanged;
            // an equal amount succeeds, e.g. 10 spent from 10 leaves zero.
            if (coins.compareTo(amount) < 0) {
                onFailed.invoke("no coins");
                return;
            }
            coins = coins.subtract(amount);
            onSuccess.run();
        }

        @Override
        public void addCoins(BigDecimal amount) {
            coins = coins.add(amount);
        }

        @Override
        public BigDecimal getCoins() {
            return coins;
        }

        @Override
        public BigDecimal getCoinsPerSecond() {
            return coinsPerSecond;
        }

        @Override
        public void spendCrystals(BigDecimal amount, Runnable onSuccess, Runnable onFailed) {
            // The same rule for crystals: 10 spent from 10 leaves zero, as the crystal game tests
            // check.
            if (crystals.compareTo(amount) < 0) {
                onFailed.run();
                return;
            }
            crystals = crystals.subtract(amount);
            onSuccess.run();
        }

        @Override
        public void addCrystals(BigDecimal amount) {
            crystals = crystals.add(amount);
        }

        @Override
        public String getPlayerId() {
            // Matches the player id in the tower server's default answer in TowerJobsTest.
            return "42";
        }

        @Override
        public String prettyFormatNumber(BigDecimal number) {
            // toPlainString prints without exponent notation, e.g. a value held as 6E+3 prints as
            // 6000.
            return number.toPlainString();
        }

        @Override
        public void showNeutralNotification(String text) {
        }

        @Override
        public void showPositiveNotification(String text) {
        }

        @Override
        public void showNegativeNotification(String text) {
        }

        @Override
        public void getPlayerProfileById(long playerId, Action<PlayerProfile> onDataReceived, Runnable onError) {
            // Every lookup of one profile by id fails; lookups of several ids succeed with no
            // profiles.
            onError.run();
        }

        @Override
        public void getPlayerProfilesByIds(long[] playerIds, Action<List<PlayerProfile>> onDataReceived, Runnable onError) {
            onDataReceived.invoke(Collections.emptyList());
        }

        @Override
        public PlayerProfile getCurrentPlayer() {
            return null;
        }

        @Override
        public void showCrystalAlert(BigDecimal amount) {
        }

        @Override
        public void showCoinsAlert(BigDecimal amount) {
            // Its Take credits the coins, as the game's gift alert does.
            coinAlerts.add(amount);
            // Coins are credited at the alert, so tests see the gift both in coins and as an entry
            // in coinAlerts.
            coins = coins.add(amount);
        }

        @Override
        public void showFreeRemoverAlert(Runnable onBuy, Runnable onCancel) {
        }

        @Override
        public void showBuyRemoversAlert() {
        }

        @Override
        public void save() {
        }

        @Override
        public BigDecimal getScore() {
            // A fixed score of 10.
            return BigDecimal.valueOf(10);
        }

        @Override
        public String getApiVersion() {
            return "1";
        }
    }

    /**
     * The game's texts: the key itself, as the localization helper is the game's.
     */
    private static class Texts implements IL10nHelper {
        @Override
        public String get(String key) {
            return key;
        }

        @Override
        public String getOrNull(String key) {
            // Never returns null here, since every key is its own text.
            return key;
        }

        @Override
        public String format(String key, Object... args) {
            return key;
        }
    }

    /**
     * Every analytics event is ignored.
     */
    private static class Analytics implements IAnalyticsAdapter {
        @Override
        public void on2kGameStarted() {
        }

        @Override
        public void on2kGameStartedForCrystals() {
        }

        @Override
        public void onBlockCollectedIn2k(int layerNumber, int blockPriceType, int blockPriceForDisplay) {
        }

        @Override
        public void onKingReach() {
        }

        @Override
        public void onFloorBuilt() {
        }
    }
}
