package com.torromex.digga.model.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.torromex.digga.model.shop.ShopManager;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonus;
import com.torromex.digga.view.dailyBonus.DailyBonusView;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.RecyclerTowerView;
import com.badlogic.gdx.utils.Array;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CastHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.ObservableGame;
import com.torromex.digga.controller.actors.TowerButton;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertTowerController;
import com.torromex.digga.model.alerts.AlertManager;
import com.torromex.digga.model.alerts.entities.Alert;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.saving.SaveManager;
import com.torromex.platform.CapPlatformConnector;
import com.torromex.platform.LocalNotificationData;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.loader.ConfigLoader;
import com.torromex.digga.model.core.configuration.loader.ConfigType;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.progression.IQuestModule;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.tower.Block;
import com.torromex.mtg.model.tower.Tower;
import com.torromex.mtg.model.tower.TowerManager;
import com.torromex.mtg.view.tower.FloorBonusView;
import com.torromex.standin.StandInServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A first launch through the core as the boot drives it: the managers are built from an empty
 * save, started, ticked and saved on pause, and the next launch loads what was saved. The first
 * start holds the configured currencies and, though the time check finds no last save, spends no
 * time away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreManagerTest {

    @BeforeClass
    public static void startGdx() throws Exception {
        CoreTestGame.startGdx();
    }

    @AfterClass
    public static void stop() {
        CoreTestGame.stop();
    }

    /**
     * The player's update the game sends as it starts or pauses answers on the render thread: it
     * runs out here, not in the next test (five quiet frames in a row, as a request handed to a
     * waiting thread shows only once that thread wakes).
     */
    @After
    public void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 5; quiet = busy() ? 0 : quiet + 1) {
            CoreTestGame.onGdxThread(() -> { });
        }
    }

    /** A request at work on a libGDX or Retrofit thread (Retrofit names its thread after the call meanwhile), or a runnable not run yet. */
    private static boolean busy() {
        return ReflectionHelpers.<Array<?>>getField(Gdx.app, "runnables").size > 0
                || Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("Retrofit-/")
                || (thread.getName().startsWith("NetThread") || thread.getName().startsWith("Retrofit-")) && thread.getState() == Thread.State.RUNNABLE);
    }

    @Test
    public void firstLaunchBuildsStartsTicksAndSaves() throws Exception {
        CoreTestGame.newSaveFolder();
        CoreTestGame game = new CoreTestGame();
        CoreManager core = CoreTestGame.initializeCore(game);
        assertTrue(core.isManagersInitialized());
        assertTrue(core.isFirstRun());
        assertNotNull(core.getGameManager());
        assertNotNull(core.getShopManager());
        CoreTestGame.initializeModules();

        CoreTestGame.onGdxThread(() -> {
            core.start();
            core.tick(0.5f);
            game.pause();
        });
        assertTrue(SaveManager.isHasSave());

        CoreManager.disposeInstance();
        CoreManager.initialise(new CoreTestGame(), new com.torromex.platform.CapPlatformConnector(), null);
        SaveManager saveManager = CoreManager.getInstance().getSaveManager();
        assertEquals(SaveManager.LoadResult.SUCCESS, saveManager.getLoadResult());
        assertFalse(saveManager.isFirstRun());
        assertEquals("77", saveManager.getState().getGeneralState().getPlayerId());
    }

    /** Back with nothing open on the main screen closes the game through the connector; an open alert keeps it. */
    @Test
    public void backPressWithNothingOpenExitsThroughTheConnector() throws Exception {
        CoreTestGame game = new CoreTestGame();
        RecordingConnector connector = startNewGame(game);
        AlertManager alerts = CoreManager.getInstance().getAlertManager();
        Method backPress = ObservableGame.class.getDeclaredMethod("invokeBackPress");
        backPress.setAccessible(true);
        CoreTestGame.onGdxThread(() -> {
            alerts.showGoldenEraAlert(null);
            alerts.installNextAlert(AlertManager.QueueType.Important);
            alerts.installNextAlert(AlertManager.QueueType.Standard);
        });
        backPress.invoke(game);
        CoreTestGame.onGdxThread(() -> { });
        assertFalse(connector.exited);

        CoreTestGame.onGdxThread(() -> {
            alerts.discardCurrentAlert(AlertManager.QueueType.Important);
            alerts.discardCurrentAlert(AlertManager.QueueType.Standard);
        });
        backPress.invoke(game);
        CoreTestGame.onGdxThread(() -> { });
        assertTrue(connector.exited);
    }

    /** Going to the background hands the upcoming events to the connector as local notifications. */
    @Test
    public void pauseHandsUpcomingEventsToTheConnector() throws Exception {
        CoreTestGame game = new CoreTestGame();
        RecordingConnector connector = startNewGame(game);
        CoreTestGame.onGdxThread(() -> {
            CoreManager.getInstance().getGameManager().getState().getDigger().fillInEnergy();
            game.pause();
        });
        assertEquals(LocalNotificationData.NotificationType.Energy, connector.notifications.get(0).notificationType);
    }

    /** Back from the background after the tutorial, a player without notifications is asked for them. */
    @Test
    public void resumeAfterTheTutorialAsksForNotifications() throws Exception {
        CoreTestGame game = new CoreTestGame();
        startNewGame(game);
        CoreTestGame.onGdxThread(() -> {
            CoreManager.getInstance().getTutorialManager().completeSecondPartTutorial();
            game.pause();
            game.resume();
        });
        Alert alert = CoreManager.getInstance().getAlertManager().installNextAlert(AlertManager.QueueType.Important);
        assertEquals(Alert.Kind.PushEnable, alert.kind);
    }

    /** At a bonus kilometre the subscription alert carries its crystal bonus as the alert reads it. */
    @Test
    public void subscriptionAlertAtABonusKilometreCarriesItsCrystals() throws Exception {
        startNewGame(new CoreTestGame());
        List<Long> bonusKm = GameConfiguration.getInstance().getSubscriptionData().getAlertBonusAtKm();
        Long km = CoreManager.getInstance().getGameManager().getCurrentKilometer();
        bonusKm.add(km);
        try {
            CoreTestGame.onGdxThread(() -> CoreManager.getInstance().getAlertManager().showSubscriptionAlert());
            Alert alert = CoreManager.getInstance().getAlertManager().installNextAlert(AlertManager.QueueType.Standard);
            assertEquals(Alert.Kind.Subscription, alert.kind);
            assertNotNull(CastHelper.as(alert.alertInfo.get(AlertInfo.crystals.key), BBNumber.class));
        } finally {
            bonusKm.remove(km);
        }
    }

    /** A save made while the day-2 bonus's mine speed effect and a minerals booster run starts again; the speed runs out its time. */
    @Test
    public void saveDuringMineEffectsStartsAgainAndTheEffectRunsOut() throws Exception {
        CoreTestGame game = new CoreTestGame();
        startNewGame(game);
        CoreTestGame.onGdxThread(() -> {
            CoreManager.getInstance().getGameManager().applyEffect(EffectFactory.getInstance().generateEffect(1));
            CoreManager.getInstance().getGameManager().applyEffect(EffectFactory.getInstance().generateEffect(3));
            game.pause();
        });
        CoreManager.disposeInstance();
        CoreManager core = CoreTestGame.initializeCore(new CoreTestGame());
        CoreTestGame.onGdxThread(core::start);
        Mine mine = core.getGameManager().getState().getMine();
        assertEquals(2, mine.getTimeMultiplier(), 0);
        assertTrue(mine.getTemporaryEffects().get(0).getTimeToRevoke() > 50);
        CoreTestGame.onGdxThread(() -> core.tick(61));
        assertEquals(1, mine.getTimeMultiplier(), 0);
    }

    /** A save made while the cheetah works (no minerals booster) starts again with the mineral feeder's rate doubled. */
    @Test
    public void saveDuringTheCheetahStartsAgainWithTheFeederDoubled() throws Exception {
        CoreTestGame game = new CoreTestGame();
        startNewGame(game);
        CoreTestGame.onGdxThread(() -> {
            CoreManager.getInstance().getPetManager().activatePetById(6);
            game.pause();
        });
        CoreManager.disposeInstance();
        CoreManager core = CoreTestGame.initializeCore(new CoreTestGame());
        CoreTestGame.onGdxThread(core::start);
        assertEquals(2f, ReflectionHelpers.<Float>getField(core.getGameManager().getState().getMineralFeeder(), "spawnTimeMultiplier"), 1e-6);
    }

    /** A save made while the elephant works with the tank run dry starts again with its lowest boost on the drill. */
    @Test
    public void saveDuringTheElephantWithAnEmptyTankStartsAgainBoosted() throws Exception {
        CoreTestGame game = new CoreTestGame();
        startNewGame(game);
        CoreTestGame.onGdxThread(() -> {
            CoreManager.getInstance().getPetManager().activatePetById(1);
            CoreManager.getInstance().getGameManager().getState().getDigger().work(1e6f);
            game.pause();
        });
        CoreManager.disposeInstance();
        CoreManager core = CoreTestGame.initializeCore(new CoreTestGame());
        CoreTestGame.onGdxThread(() -> { core.start(); core.tick(1); });
        assertEquals(1.2, core.getGameManager().getState().getDigger().getPetWattSpendingMultiplier(), 1e-9);
    }

    /** The quests open at the kilometre that the quest button's soon panel (its unlock km) and the quests-next tutorial name. */
    @Test
    public void questsOpenAtTheKilometreTheirTextsName() throws Exception {
        startNewGame(new CoreTestGame());
        GameManager gm = CoreManager.getInstance().getGameManager();
        IQuestModule quests = gm.getState().getProgression().questModule();
        CoreTestGame.onGdxThread(() -> {
            while (!quests.isActivated()) assertTrue(gm.getState().getMine().passCurrentLevel());
        });
        assertEquals(quests.getUnlockKm(), (long) gm.getCurrentKilometer());
        assertTrue(LocalizationManager.get("ALERT_TUTORIAL_QUESTS_NEXT").contains(" " + quests.getUnlockKm() + " km"));
    }

    private static RecordingConnector startNewGame(CoreTestGame game) throws Exception {
        CoreManager.disposeInstance();
        CoreTestGame.newSaveFolder();
        RecordingConnector connector = new RecordingConnector();
        CoreManager core = CoreTestGame.initializeCore(game, connector);
        CoreTestGame.initializeModules();
        CoreTestGame.onGdxThread(core::start);
        return connector;
    }

    /** The desktop connector, keeping what the game hands it; notifications are off. */
    private static class RecordingConnector extends CapPlatformConnector {
        final List<LocalNotificationData> notifications = new ArrayList<>();
        boolean exited;

        @Override
        public void addLocalNotification(LocalNotificationData notificationData) {
            notifications.add(notificationData);
        }

        @Override
        public void exit() {
            exited = true;
        }

        @Override
        public boolean isNotificationsEnabled() {
            return false;
        }
    }

    @Test
    public void firstStartHoldsTheInitialCurrenciesAndWasNotAway() throws Exception {
        StandInServer server = new StandInServer(0);
        server.start();
        try {
            CoreManager core = startNewSave(server);
            boolean[] checked = {false};
            CoreTestGame.onGdxThread(() -> core.getAntiCheatManager().updateTime(true, () -> checked[0] = true, null, null, null));
            idleWhile(() -> !checked[0]);
            assertTrue(checked[0]);
            assertTrue(core.getAntiCheatManager().getOfflineTime() > 1e6f);
            float noAdsTime = core.getAdvertisementManager().getState().getNoAdsTime();
            CoreTestGame.onGdxThread(core::start);

            GameConfiguration configuration = GameConfiguration.getInstance();
            assertEquals(configuration.getInitialGold(), core.getShopManager().getState().getCoins().toDouble(), 0);
            assertEquals(configuration.getInitialCrystals(), core.getShopManager().getState().getCrystals().toDouble(), 0);
            assertEquals(noAdsTime, core.getAdvertisementManager().getState().getNoAdsTime(), 0);
            assertTrue(core.getAdvertisementManager().isAdsDisabled());
        } finally {
            server.stop();
        }
    }

    /** The main screen's tower button, made before the tower has loaded, hides at km 0 once it loads. */
    @Test
    public void towerButtonMadeBeforeTheTowerLoadsHidesAtTheStartOnceItLoads() throws Exception {
        StandInServer server = new StandInServer(0);
        server.start();
        try {
            ClansCore.disposeInstance();
            MTGPlatform.disposeInstance();
            CoreManager core = startNewSave(server);
            AssetManager assets = new AssetManager();
            TowerButton[] button = new TowerButton[1];
            // The tick hands the tower game its save, which asks the server for the tower; its
            // answer comes on the main looper, after the button is made.
            CoreTestGame.onGdxThread(() -> {
                core.tick(0);
                assets.load(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
                assets.finishLoading();
                if (!FontUtils.isInitialized()) {
                    FontUtils.initialize();
                }
                button[0] = new TowerButton(assets);
            });
            assertFalse(MTGPlatform.isInitialized());
            idleWhile(() -> !MTGPlatform.isInitialized());
            CoreTestGame.onGdxThread(() -> { });
            assertTrue(MTGPlatform.isInitialized());
            assertFalse(button[0].isVisible());
        } finally {
            server.stop();
        }
    }

    /** A tower game laying floors 1 to 20 gives each kind's floors (mtg.json: 5 and 15 income, 10 and 20 crystals) in gifts that show them all. */
    @Test
    public void floorsLaidInOneTowerGameShowEveryBonusInTheirGifts() throws Exception {
        StandInServer server = new StandInServer(0);
        server.start();
        try {
            ClansCore.disposeInstance();
            MTGPlatform.disposeInstance();
            CoreManager core = startNewSave(server);
            CoreTestGame.onGdxThread(() -> core.tick(0));
            idleWhile(() -> !MTGPlatform.isInitialized());
            BBNumber[] shown = {NumberFactory.ZERO, NumberFactory.ZERO};
            BigDecimal[] bonuses = new BigDecimal[1];
            CoreTestGame.onGdxThread(() -> {
                TowerManager towerManager = MTGPlatform.getInstance().getTowerManager();
                Tower laid = new Tower();
                List<Block> blocks = new ArrayList<>();
                while (laid.getLevel() < 20) {
                    blocks.add(new Block(0, false, false));
                    laid.addBlock(blocks.get(blocks.size() - 1));
                }
                bonuses[0] = towerManager.getFloorBonus(5).getBonus().add(towerManager.getFloorBonus(15).getBonus());
                towerManager.addBlocks(blocks, false, BigDecimal.ONE);
                AlertManager alerts = core.getAlertManager();
                for (Alert gift; (gift = alerts.installNextAlert(AlertManager.QueueType.Important)) != null; ) {
                    if (gift.kind == Alert.Kind.ImportantCoins) shown[0] = shown[0].add((BBNumber) gift.alertInfo.get(AlertInfo.coins.key));
                    if (gift.kind == Alert.Kind.ImportantCrystals) shown[1] = shown[1].add((BBNumber) gift.alertInfo.get(AlertInfo.crystals.key));
                }
            });
            assertTrue(bonuses[0].signum() > 0);
            assertEquals(0, NumberFactory.fromBigDecimal(bonuses[0]).compareTo(shown[0]));
            assertEquals(20, shown[1].toDouble(), 0);
            // The laid tower is stored while its server is up: the save gives it its place.
            Tower tower = MTGPlatform.getInstance().getTowerManager().getState().getTower();
            idleWhile(() -> tower.getPlace() == 0);
        } finally {
            server.stop();
        }
    }

    /** The tower screen's coin and crystal panel stays whole at its top right as the amounts grow while it is open. */
    @Test
    public void towerScreensCoinPanelStaysOnTheScreenAsTheAmountsChange() throws Exception {
        StandInServer server = new StandInServer(0);
        server.start();
        try {
            CoreManager core = startTowerGame(server);
            Group screen = towerScreen(core);
            Group panel = ReflectionHelpers.getField(find(screen, AlertTowerController.class), "currencyGroup");
            CoreTestGame.onGdxThread(() -> {
                core.getShopManager().addCoins(BigInteger.valueOf(28_100));
                core.getShopManager().addCrystals(BigInteger.valueOf(120));
            });
            CoreTestGame.onGdxThread(() -> { });
            Vector2 right = panel.localToAscendantCoordinates(screen, new Vector2(panel.getWidth(), 0));
            assertTrue(right.x - panel.getWidth() + ".." + right.x, right.x - panel.getWidth() >= 0 && right.x <= screen.getWidth());
        } finally {
            server.stop();
        }
    }

    /** At the top of a tall tower the next floor bonus's card reads whole below the coin and crystal panel. */
    @Test
    public void atTheTowersTopTheNextBonusCardLiesBelowTheCoinPanel() throws Exception {
        StandInServer server = new StandInServer(0);
        server.start();
        try {
            CoreManager core = startTowerGame(server);
            CoreTestGame.onGdxThread(() -> {
                List<Block> blocks = new ArrayList<>();
                for (int i = 0; i < 150; i++) blocks.add(new Block(0, false, false));
                MTGPlatform.getInstance().getTowerManager().addBlocks(blocks, false, BigDecimal.ONE);
                while (core.getAlertManager().installNextAlert(AlertManager.QueueType.Important) != null) { }
            });
            Group screen = towerScreen(core);
            Group panel = ReflectionHelpers.getField(find(screen, AlertTowerController.class), "currencyGroup");
            RecyclerTowerView tower = find(screen, RecyclerTowerView.class);
            // As the Up button does; drawing places the tower's views where the scroll shows them.
            Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class[]{Batch.class},
                    (proxy, method, args) -> method.getReturnType() == Matrix4.class ? new Matrix4()
                            : method.getReturnType() == Color.class ? new Color(Color.WHITE) : null);
            CoreTestGame.onGdxThread(() -> {
                tower.scrollToTop();
                for (int i = 0; i < 300; i++) {
                    screen.act(0.016f);
                    screen.draw(batch, 1);
                }
            });
            Group card = ReflectionHelpers.getField(find(screen, FloorBonusView.class), "bonusGroup");
            float cardTop = card.localToAscendantCoordinates(screen, new Vector2(0, card.getHeight())).y;
            float panelBottom = panel.localToAscendantCoordinates(screen, new Vector2()).y;
            assertTrue(cardTop + " over " + panelBottom, cardTop <= panelBottom);
        } finally {
            server.stop();
        }
    }

    /**
     * The daily bonus table's glow around the waiting day shows beside its card and leaves the
     * other days' texts and icons clear of its green ("Day 1" read "Day" under day 2's glow, its crystal half hidden).
     */
    @Test
    public void dailyBonusTablesGlowLeavesTheOtherDaysReadable() throws Exception {
        StandInServer server = new StandInServer(0);
        server.start();
        try {
            CoreManager core = startNewSave(server);
            Group screen = alertContainer();
            StringBuilder covered = new StringBuilder();
            CoreTestGame.onGdxThread(() -> {
                ShopManager shop = core.getShopManager();
                shop.tick(shop.getState().getTimeToDailyBonusCheck() / 1000f + 1);
                for (DailyBonus bonus : shop.getState().getAvailableBonuses()) shop.takeDailyBonus(bonus);
                core.getAlertManager().showDailyBonusTable();
            });
            idleWhile(() -> core.getAlertManager().getCurrentAlertKind(AlertManager.QueueType.Standard) != Alert.Kind.DailyBonusTable);
            assertEquals(Alert.Kind.DailyBonusTable, core.getAlertManager().getCurrentAlertKind(AlertManager.QueueType.Standard));
            CoreTestGame.onGdxThread(() -> {
                screen.act(1);
                find(screen, ScrollPane.class).validate();
                List<DailyBonusView> views = new ArrayList<>();
                collect(screen, DailyBonusView.class, views);
                // the art's opaque box, in its pixels (y down)
                TextureAtlas.AtlasRegion art = TextureHelper.findRegion(ReflectionHelpers.getField(screen, "assetManager"),
                        TextureHelper.SpritePack.DEFAULT, "daily_bonus_card_fill");
                Pixmap page = new Pixmap(((FileTextureData) art.getTexture().getTextureData()).getFileHandle());
                int w = art.getRegionWidth(), h = art.getRegionHeight(), left = w, top = h, right = 0, bottom = 0;
                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        if ((page.getPixel(art.getRegionX() + x, art.getRegionY() + y) & 0xff) == 0) continue;
                        left = Math.min(left, x); right = Math.max(right, x + 1); top = Math.min(top, y); bottom = Math.max(bottom, y + 1);
                    }
                }
                page.dispose();
                Set<Group> days = new LinkedHashSet<>();
                for (DailyBonusView view : views) days.add(view.getParent());
                for (DailyBonusView lit : views) {
                    Image glow = ReflectionHelpers.getField(lit, "glow");
                    if (!glow.isVisible() || lit.getScaleX() < 1) continue;
                    // the glow's green: its box less the art's clear margins, stretched with it
                    Rectangle box = bounds(glow, screen);
                    Rectangle green = new Rectangle(box.x + box.width * left / w, box.y + box.height * (h - bottom) / h, box.width * (right - left) / w, box.height * (bottom - top) / h);
                    if (green.width <= lit.getWidth() || green.height <= lit.getHeight()) covered.append("no glow around day ").append(lit.getData().getIndex());
                    int n = 0;
                    for (Group other : days) {
                        n++;
                        if (other == lit.getParent()) continue;
                        List<Actor> marks = new ArrayList<>();
                        collect(other, Label.class, marks);
                        collect(other, Image.class, marks);
                        for (Actor mark : marks) {
                            if (green.overlaps(bounds(mark, screen))) covered.append(n).append(' ').append(mark).append(';');
                        }
                    }
                }
            });
            assertEquals("", covered.toString());
        } finally {
            server.stop();
        }
    }

    /** A new save's core with the tower game loaded. */
    private static CoreManager startTowerGame(StandInServer server) throws Exception {
        ClansCore.disposeInstance();
        MTGPlatform.disposeInstance();
        CoreManager core = startNewSave(server);
        CoreTestGame.onGdxThread(() -> core.tick(0));
        idleWhile(() -> !MTGPlatform.isInitialized());
        return core;
    }

    /** The tower screen as the main screen's tower button opens it, in the game's alert container. */
    private static Group towerScreen(CoreManager core) throws Exception {
        CoreTestGame.onGdxThread(() -> MTGPlatform.getInstance().getResourceManager().getAssetManager().finishLoading());
        Group screen = alertContainer();
        CoreTestGame.onGdxThread(() -> core.getAlertManager().showTower());
        // The tower loads its floors on the render thread.
        CoreTestGame.onGdxThread(() -> screen.act(0.016f));
        return screen;
    }

    /** The game's alert container, with the default sprite pack and the fonts. */
    private static Group alertContainer() throws Exception {
        Group[] screen = new Group[1];
        CoreTestGame.onGdxThread(() -> {
            AssetManager assets = new AssetManager();
            assets.load(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
            assets.finishLoading();
            if (!FontUtils.isInitialized()) {
                FontUtils.initialize();
            }
            screen[0] = new AlertContainerController(assets, null);
            // The game's size as DiggerGame.create makes it on a 320 x 568 point screen.
            screen[0].setSize(ScaleHelper.scale(320f), ScaleHelper.scale(568f));
        });
        return screen[0];
    }

    /** The visible actors of the type under the actor. */
    private static <T> void collect(Actor actor, Class<T> type, List<? super T> into) {
        if (!actor.isVisible()) return;
        if (type.isInstance(actor)) into.add(type.cast(actor));
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) collect(child, type, into);
    }

    /** The actor's box in the root's coordinates. */
    private static Rectangle bounds(Actor actor, Group root) {
        Vector2 a = actor.localToAscendantCoordinates(root, new Vector2());
        Vector2 b = actor.localToAscendantCoordinates(root, new Vector2(actor.getWidth(), actor.getHeight()));
        return new Rectangle(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y));
    }

    private static <T> T find(Actor actor, Class<T> type) {
        if (type.isInstance(actor)) return type.cast(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the main looper and the game's thread run while waiting holds, 10 s at most. */
    private static void idleWhile(BooleanSupplier waiting) throws Exception {
        for (int i = 0; i < 200 && waiting.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            CoreTestGame.onGdxThread(() -> { });
            Thread.sleep(50);
        }
    }

    /** A new save's core on the shipped configuration, its servers at the given stand-in. */
    private static CoreManager startNewSave(StandInServer server) throws Exception {
        CoreTestGame.onGdxThread(() -> GameConfiguration.initialise(
                ConfigLoader.getConfigFileHandle(ConfigType.Game).readString()
                        .replace("http://127.0.0.1:8080", server.getBaseUrl()),
                ConfigLoader.getConfigFileHandle(ConfigType.Offers).readString()));
        CoreManager.disposeInstance();
        CoreTestGame.newSaveFolder();
        CoreManager core = CoreTestGame.initializeCore(new CoreTestGame());
        CoreTestGame.initializeModules();
        return core;
    }
}
