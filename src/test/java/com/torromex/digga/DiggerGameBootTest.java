package com.torromex.digga;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.controller.actors.CommonInfoPanelController;
import com.torromex.digga.controller.actors.energyPipe.EnergyPipeActor;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.actors.mine.DiggerController;
import com.torromex.digga.controller.actors.mine.MineController;
import com.torromex.digga.controller.actors.mine.digger.engine.Engine1Controller;
import com.torromex.digga.controller.actors.alerts.AlertGoldenEraController;
import com.torromex.digga.controller.actors.alerts.AlertSettingsController;
import com.torromex.digga.controller.actors.alerts.rocket.AlertRocketController;
import com.torromex.digga.controller.actors.shop.ShopMainController;
import com.torromex.digga.controller.actors.shop.tabControllers.pets.PetShopController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialEnergyController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialLevelingController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialWarehouseOpenController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialWarehouseSellController;
import com.torromex.digga.controller.screens.BaseScreen;
import com.torromex.digga.controller.screens.MainScreen;
import com.torromex.digga.model.alerts.AlertManager;
import com.torromex.digga.model.alerts.entities.Alert;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.entities.boosters.MineBoosterFactory;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.feeders.RocketFeeder;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.MoneyBox;
import com.torromex.digga.model.tutorial.ITutorialState;
import com.torromex.digga.view.mineScroller.MineScrollerCurrencyView;
import com.torromex.digga.view.mineScroller.MineScrollerMineralView;
import com.torromex.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A first start of the game: DiggerGame.create() on the headless backend runs the loading screen
 * and the boot against the stand-in server, the player goes on without a cloud save, and the main
 * screen shows the mine with the digger and the welcome tutorial; Back on a rocket's alert lets the
 * next rocket come; the digger digs once the player charges its battery at the energy tutorial's
 * pipe and the engine's lever swings in place, the loading overlay covers the screen while the
 * loader is requested, and after the tutorial chain a drag on the mine comes back to the digger.
 * Views closed or replaced let go of the game's events. The interactive booster and the player's
 * taps collect each currency and mineral of the mine once. (Retrofit takes the Android platform
 * whenever android.os.Build is on the class path, so this runs under Robolectric and the server's
 * answers come on the main looper.)
 */
@RunWith(RobolectricTestRunner.class)
public class DiggerGameBootTest {
    private StandInServer server;
    private Headless application;
    private FileHandle folder;

    @After
    public void stop() throws InterruptedException {
        if (application != null) {
            application.stop();
        }
        // The next start disposes the game's core, which saves the game as it goes: it is disposed
        // here, so the save lands in this test's folder and the next start is a first start.
        CoreManager.disposeInstance();
        if (server != null) {
            server.stop();
        }
        if (folder != null) {
            folder.deleteDirectory();
        }
    }

    @Test
    public void firstStartOpensTheMineAndDigs() throws Exception {
        // No local save and no cloud save service on this platform: the player goes on without one.
        Stage stage = startToTheMainScreen();
        assertNotNull(onGdxThread(() -> find(stage.getRoot(), MineController.class)));
        assertNotNull(onGdxThread(() -> find(stage.getRoot(), DiggerController.class)));

        // Coins and crystals collected in the mine fly to the coin and crystal icons of the top panel.
        Vector2[] icons = onGdxThread(() -> {
            CommonInfoPanelController panel = (CommonInfoPanelController) declared(MainScreen.class, "infoPanelController").get(screen());
            Actor coin = (Actor) declared(CommonInfoPanelController.class, "coinImage").get(panel);
            Actor crystal = (Actor) declared(CommonInfoPanelController.class, "crystalImage").get(panel);
            return new Vector2[]{coin.localToStageCoordinates(new Vector2()), panel.getCoinsCollector().getAbsolutePos(),
                    crystal.localToStageCoordinates(new Vector2()), panel.getCrystalCollector().getAbsolutePos()};
        });
        assertTrue(icons[0] + " " + icons[1], icons[0].epsilonEquals(icons[1], 0.5f));
        assertTrue(icons[2] + " " + icons[3], icons[2].epsilonEquals(icons[3], 0.5f));

        // A tap on a rocket in the mine opens its alert and blocks the rocket feeder (RocketSupplier);
        // Back closes the alert as its close button does, so the next rocket may come. A monster alert
        // queued behind it finds no monster (a new player has none) and closes as it is set; the
        // next alerts still come.
        RocketFeeder rockets = onGdxThread(() -> CoreManager.getInstance().getGameManager().getState().getRocketFeeder());
        onGdxThread(() -> {
            CoreManager.getInstance().getAlertManager().showRocketAlert();
            CoreManager.getInstance().getAlertManager().showMonsterAlert();
            rockets.setBlocked(true);
            return null;
        });
        waitFor(() -> find(stage.getRoot(), AlertRocketController.class) != null);
        Method backPress = ObservableGame.class.getDeclaredMethod("invokeBackPress");
        backPress.setAccessible(true);
        onGdxThread(() -> backPress.invoke(application.getApplicationListener()));
        waitFor(() -> find(stage.getRoot(), AlertRocketController.class) == null);
        assertFalse(onGdxThread(rockets::isBlocked));

        // A new player gets the welcome tutorial, which builds the digger and leads on to the energy
        // tutorial; a tap on its energy pipe charges the battery, and the digger digs while it has energy.
        String next = onGdxThread(() -> LocalizationManager.get("ALERT_TUTORIAL_DRILLA_SETUP_BUTTON_NEXT"));
        waitFor(() -> tap(find(stage.getRoot(), Label.class, next)));
        float depth = onGdxThread(() -> CoreManager.getInstance().getGameManager().getCurrentLocationInMeters());
        waitFor(() -> tap(find(find(stage.getRoot(), AlertTutorialEnergyController.class), Button.class)));
        waitFor(() -> CoreManager.getInstance().getGameManager().getCurrentLocationInMeters() > depth);

        // While it digs, the first engine's lever swings in place: turned, its centre stays where
        // the engine sets the lever.
        Actor lever = onGdxThread(() -> (Actor) declared(Engine1Controller.class, "leverImage")
                .get(find(find(stage.getRoot(), DiggerController.class), Engine1Controller.class)));
        waitFor(() -> Math.abs(lever.getRotation()) > 10);
        Vector2[] centres = onGdxThread(() -> new Vector2[]{
                lever.localToParentCoordinates(new Vector2(lever.getWidth() / 2, lever.getHeight() / 2)),
                new Vector2(lever.getX() + lever.getWidth() / 2, lever.getY() + lever.getHeight() / 2)});
        assertTrue(centres[0] + " " + centres[1], centres[0].epsilonEquals(centres[1], 0.5f));

        // With the battery charged the tutorial goes on: the warehouse opens, the first mineral is
        // sold, then the leveling tab is shown, with the golden era whose free blueprint the
        // engine steps buy; the fortune wheel is offered once its time has come.
        ITutorialState tutorial = onGdxThread(() -> CoreManager.getInstance().getTutorialManager().getState());
        waitFor(() -> tutorial.isEnergyCompleted() || tap(find(find(stage.getRoot(), AlertTutorialEnergyController.class), Button.class)) && false);
        waitFor(() -> tutorial.isWarehouseOpenCompleted() || tapButtonIn(find(stage.getRoot(), AlertTutorialWarehouseOpenController.class)) && false);
        waitFor(() -> tutorial.isWarehouseSellCompleted() || tapButtonIn(find(stage.getRoot(), AlertTutorialWarehouseSellController.class)) && false);
        waitFor(() -> find(stage.getRoot(), AlertTutorialLevelingController.class) != null
                && find(stage.getRoot(), AlertGoldenEraController.class) != null);
        // The offers the digging brings (the instant gift, the lucky bonus) may queue before the
        // wheel's alert and are closed. A close request takes the queue's current alert a frame
        // later, which may be the wheel's alert by then, so that one is noted as it opens.
        AlertManager alerts = onGdxThread(() -> CoreManager.getInstance().getAlertManager());
        AtomicBoolean rouletteOpened = new AtomicBoolean();
        alerts.getAlertWithKindOpenedEvent().filter(kind -> kind == Alert.Kind.RouletteUnlocked)
                .subscribe(kind -> rouletteOpened.set(alerts.getCurrentAlertKind(AlertManager.QueueType.Standard) == kind));
        onGdxThread(() -> {
            CoreManager.getInstance().getGameManager().getState().setTimeToUnlockRoulette(System.currentTimeMillis());
            return null;
        });
        waitFor(() -> rouletteOpened.get() || closeStandardAlert(alerts) && false);

        // While a purchase or a clan request holds the loader, its overlay covers the main screen,
        // alerts and all; it goes once the request has ended.
        Actor overlay = onGdxThread(() -> Loader.getInstance().getActor());
        onGdxThread(() -> {
            Loader.getInstance().addRequester(overlay);
            return null;
        });
        waitFor(overlay::isVisible);
        assertSame(overlay, onGdxThread(() -> stage.getRoot().getChildren().peek()));
        onGdxThread(() -> {
            Loader.getInstance().removeRequester(overlay);
            return null;
        });
        waitFor(() -> !overlay.isVisible());

        // Once the tutorial chain has ended, a drag on the mine takes the view up the shaft; let go,
        // the view scrolls back to the end of the pane, where the digger digs (its battery topped up
        // at the main screen's pipe).
        ScrollPane pane = onGdxThread(() -> find(find(stage.getRoot(), MineController.class), ScrollPane.class));
        assertTrue(onGdxThread(() -> {
            CoreManager.getInstance().getTutorialManager().completeMineBoosters();
            tap(find(find(stage.getRoot(), EnergyPipeActor.class), Button.class));
            drag(pane, -100);
            return pane.getScrollY() < pane.getMaxY();
        }));
        waitFor(() -> pane.getScrollY() == pane.getMaxY());
    }

    /**
     * Views the player has closed let go of the game's events: the settings alert, once closed,
     * no longer follows the nickname; the pet shop, once closed, no longer rebuilds its coin plate
     * when coins come; the digger of a main screen replaced on resume no longer rebuilds its engine
     * when a part is installed.
     */
    @Test
    public void closedViewsLetGoOfTheGamesEvents() throws Exception {
        Stage stage = startToTheMainScreen();
        String next = onGdxThread(() -> LocalizationManager.get("ALERT_TUTORIAL_DRILLA_SETUP_BUTTON_NEXT"));
        waitFor(() -> tap(find(stage.getRoot(), Label.class, next)));

        // The settings alert works once its fade-in is done; Back closes it.
        onGdxThread(() -> {
            CoreManager.getInstance().getAlertManager().showSettings();
            return null;
        });
        waitFor(() -> find(stage.getRoot(), AlertSettingsController.class) != null
                && find(stage.getRoot(), AlertSettingsController.class).isTouchable());
        AlertSettingsController settings = onGdxThread(() -> find(stage.getRoot(), AlertSettingsController.class));
        Method backPress = ObservableGame.class.getDeclaredMethod("invokeBackPress");
        backPress.setAccessible(true);
        onGdxThread(() -> backPress.invoke(application.getApplicationListener()));
        waitFor(() -> settings.getStage() == null);
        onGdxThread(() -> {
            CoreManager.getInstance().getGeneralManager().changeNick("Renamed");
            return null;
        });
        Label nickname = (Label) declared(AlertSettingsController.class, "nickname").get(settings);
        assertFalse("the closed settings alert follows the nickname", onGdxThread(() -> "Renamed".contentEquals(nickname.getText())));

        // The pet shop, closed by its close button, is dropped by the shop; coins come after.
        ShopMainController shop = onGdxThread(() -> find(stage.getRoot(), ShopMainController.class));
        onGdxThread(() -> {
            shop.openPets();
            return null;
        });
        PetShopController pets = onGdxThread(() -> find(stage.getRoot(), PetShopController.class));
        Actor plate = (Actor) declared(PetShopController.class, "currencyGroup").get(pets);
        onGdxThread(() -> {
            for (EventListener listener : ((Actor) declared(ShopMainController.class, "closeTabButton").get(shop)).getListeners()) {
                if (listener instanceof ClickListener) {
                    ((ClickListener) listener).clicked(new InputEvent(), 0, 0);
                }
            }
            return null;
        });
        waitFor(() -> declared(ShopMainController.class, "petsController").get(shop) == null);
        onGdxThread(() -> {
            CoreManager.getInstance().getShopManager().addCoins(NumberFactory.fromDouble(1000));
            return null;
        });
        assertSame("the closed pet shop rebuilds its coin plate", plate, onGdxThread(() -> declared(PetShopController.class, "currencyGroup").get(pets)));

        // Pause and resume open a new main screen; the old one is disposed with its digger.
        DiggerController digger = onGdxThread(() -> find(stage.getRoot(), DiggerController.class));
        Screen main = screen();
        onGdxThread(() -> {
            application.getApplicationListener().pause();
            application.getApplicationListener().resume();
            return null;
        });
        waitFor(() -> screen() instanceof MainScreen && screen() != main);
        onGdxThread(() -> {
            Digger state = CoreManager.getInstance().getGameManager().getState().getDigger();
            state.installPart(state.getPartByKind(PartKind.Engine));
            return null;
        });
        assertNull("the disposed digger rebuilds its engine", onGdxThread(() -> declared(DiggerController.class, "engineController").get(digger)));
    }

    /**
     * The interactive booster grabs the mine's currency and minerals in the upper half of the
     * stage, and each is collected once: currency hidden while the money box is locked is left
     * until the box has opened, and currency or a mineral the player taps (before the booster, or
     * while the booster's grab of it waits its random delay) is collected by the tap alone.
     */
    @Test
    public void theBoosterAndTheTapsCollectEachCurrencyAndMineralOnce() throws Exception {
        Stage stage = startToTheMainScreen();
        GameManager game = onGdxThread(() -> CoreManager.getInstance().getGameManager());
        MoneyBox box = onGdxThread(() -> CoreManager.getInstance().getShopManager().getState().getMoneyBox());
        List<MineScrollerCurrencyView> currencies = onGdxThread(() -> all(stage.getRoot(), MineScrollerCurrencyView.class));
        List<MineScrollerMineralView> minerals = onGdxThread(() -> all(stage.getRoot(), MineScrollerMineralView.class));
        assertTrue(box.isLocked() && currencies.size() >= 2 && !minerals.isEmpty());
        Map<Object, Integer> collected = new ConcurrentHashMap<>();
        onGdxThread(() -> find(stage.getRoot(), MineController.class).getCurrencyCollectEvent()
                .subscribe(currency -> collected.merge(currency, 1, Integer::sum)));
        game.getMineralTapEvent().subscribe(pack -> collected.merge(pack, 1, Integer::sum));
        Set<MineralsPack> tapped = ConcurrentHashMap.newKeySet();

        // A booster while the box is locked: each mineral is tapped while the booster's grab of it
        // waits (it has two actions then, the grab and its next check).
        Runnable booster = () -> game.collectFeedersMineBooster(MineBoosterFactory.getInstance().getDataById(4), null, null);
        onGdxThread(() -> {
            booster.run();
            return null;
        });
        eachFrameUntil(() -> {
            for (MineScrollerMineralView mineral : minerals) {
                if (game.getState().isInteractiveBoosterActive() && mineral.getActions().size == 2
                        && tapped.add(mineral.getMineralsPack())) {
                    tap(mineral);
                }
            }
            return tapped.size() == minerals.size();
        });
        // A collected mineral leaves the mine (and stops acting) once its amount has floated up.
        waitFor(() -> !game.getState().isInteractiveBoosterActive()
                && minerals.stream().allMatch(mineral -> mineral.getActions().size < 2 || mineral.getStage() == null));

        // The box opens, showing its currency; one is tapped, then a second booster comes and the
        // other is tapped while the booster's grab of it waits.
        onGdxThread(() -> {
            box.unlock();
            return null;
        });
        waitFor(() -> currencies.get(0).isVisible() && currencies.get(1).isVisible() && tap(currencies.get(0)));
        onGdxThread(() -> {
            booster.run();
            return null;
        });
        eachFrameUntil(() -> game.getState().isInteractiveBoosterActive() && currencies.get(1).hasActions() && tap(currencies.get(1)));
        waitFor(() -> !currencies.get(0).hasActions() && !currencies.get(1).hasActions());

        // Times collected: the currency tapped before the booster, the one tapped in its grab, then
        // the minerals.
        List<Object> items = new ArrayList<>(currencies.subList(0, 2));
        items.addAll(tapped);
        assertEquals(Collections.nCopies(items.size(), 1),
                onGdxThread(() -> items.stream().map(item -> collected.getOrDefault(item, 0)).collect(Collectors.toList())));
    }

    /** A first start that goes on without a cloud save, up to the main screen. */
    private Stage startToTheMainScreen() throws Exception {
        server = new StandInServer(0);
        server.start();
        System.setProperty("sqba.url", server.getBaseUrl() + "/sqba");
        folder = FileHandle.tempDirectory("digga-boot");
        application = new Headless(new DiggerGame() {
            @Override
            public void create() {
                Gdx.gl = Gdx.gl20 = compilingGL();
                Gdx.graphics = new WindowGraphics(Gdx.graphics);
                Gdx.files = localFilesIn(folder, Gdx.files, server.getBaseUrl());
                super.create();
            }
        });
        String goOn = onGdxThread(() -> LocalizationManager.get("ICLOUD_SYNC_ALERT_CANCEL"));
        waitFor(() -> click(stageOf(screen()), goOn));
        waitFor(() -> screen() instanceof MainScreen);
        return onGdxThread(() -> stageOf(screen()));
    }

    /** Asks to close the alert in front of the others of its queue (an offer), as its close button does. */
    private static boolean closeStandardAlert(AlertManager alerts) {
        alerts.requestCloseCurrentAlert(AlertManager.QueueType.Standard);
        return true;
    }

    /** Taps the first child that listens for input: a tutorial step's button. */
    private static boolean tapButtonIn(Group group) {
        for (Actor child : group == null ? new Actor[0] : group.getChildren().toArray()) {
            if (child.getListeners().size > 0) {
                return tap(child);
            }
        }
        return false;
    }

    private Screen screen() {
        return ((DiggerGame) application.getApplicationListener()).getScreen();
    }

    static Stage stageOf(Screen screen) throws ReflectiveOperationException {
        if (!(screen instanceof BaseScreen)) {
            return null;
        }
        Field stage = BaseScreen.class.getDeclaredField("stage");
        stage.setAccessible(true);
        return (Stage) stage.get(screen);
    }

    private static Field declared(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Clicks the label with the given text, as a tap on it does. */
    static boolean click(Stage stage, String text) {
        Label label = stage == null ? null : find(stage.getRoot(), Label.class, text);
        for (Actor actor = label; actor != null; actor = actor.getParent()) {
            for (EventListener listener : actor.getListeners()) {
                if (listener instanceof ClickListener) {
                    ((ClickListener) listener).clicked(new InputEvent(), 0, 0);
                    return true;
                }
            }
        }
        return false;
    }

    /** Touches the actor's centre and lets go, as a finger does. */
    static boolean tap(Actor actor) {
        if (actor == null) {
            return false;
        }
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStageX(centre.x);
            event.setStageY(centre.y);
            actor.fire(event);
        }
        return true;
    }

    /** Puts a finger on the actor's centre, moves it by dy and lets go. */
    static void drag(Actor actor, float dy) {
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        InputEvent.Type[] types = {InputEvent.Type.touchDown, InputEvent.Type.touchDragged, InputEvent.Type.touchUp};
        for (int i = 0; i < types.length; i++) {
            InputEvent event = new InputEvent();
            event.setType(types[i]);
            event.setStageX(centre.x);
            event.setStageY(centre.y + (i == 0 ? 0 : dy));
            actor.fire(event);
        }
    }

    static <T extends Actor> T find(Actor actor, Class<T> type) {
        return find(actor, type, null);
    }

    static <T extends Actor> T find(Actor actor, Class<T> type, String text) {
        if (type.isInstance(actor) && (text == null || text.contentEquals(((Label) actor).getText()))) {
            return type.cast(actor);
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The actors of the type under the actor, in drawing order. */
    static <T extends Actor> List<T> all(Actor actor, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(actor)) {
            found.add(type.cast(actor));
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Lets the game run its frames (and the main looper its answers) until the check holds on the render thread. */
    static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 1200; i++) {
            if (onGdxThread(check::holds)) {
                return;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        throw new AssertionError("Not reached in 60 s");
    }

    /** Runs the step at the start of each frame, before the stage acts, until it holds. */
    static void eachFrameUntil(Check step) throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        AtomicReference<Exception> error = new AtomicReference<>();
        Runnable[] frame = new Runnable[1];
        frame[0] = () -> {
            try {
                if (held.getCount() > 0 && !step.holds()) {
                    Gdx.app.postRunnable(frame[0]);
                    return;
                }
            } catch (Exception e) {
                error.set(e);
            }
            held.countDown();
        };
        Gdx.app.postRunnable(frame[0]);
        for (int i = 0; i < 1200 && !held.await(50, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
        if (error.get() != null) {
            throw error.get();
        }
        if (held.getCount() > 0) {
            held.countDown();
            throw new AssertionError("Not reached in 60 s");
        }
    }

    static <T> T onGdxThread(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                error.set(e);
            }
            latch.countDown();
        });
        long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        while (!latch.await(50, TimeUnit.MILLISECONDS)) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("No frame from the render thread within a minute");
            }
            ShadowLooper.idleMainLooper();
        }
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** The headless backend has no GL: this one compiles every shader and hands out ids. */
    static GL20 compilingGL() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                        ((java.nio.IntBuffer) args[2]).put(0, 1);
                    }
                    Class<?> type = method.getReturnType();
                    if (type == int.class) return name.equals("glCheckFramebufferStatus") ? GL20.GL_FRAMEBUFFER_COMPLETE : 1;
                    if (type == boolean.class) return false;
                    if (type == float.class) return 0f;
                    return type == String.class ? "" : null;
                });
    }

    /** The game's files, with local files and the servers' addresses in a folder of this test. */
    static Files localFilesIn(FileHandle folder, Files files, String serverUrl) {
        for (String config : new String[]{"defaults.json", "offers.json", "clans.json", "mtg.json"}) {
            folder.child("config/" + config).writeString(
                    files.internal(config).readString().replace("http://127.0.0.1:8080", serverUrl), false);
        }
        return (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("local")) {
                        return folder.child((String) args[0]);
                    }
                    if (method.getName().equals("internal") && folder.child("config/" + args[0]).exists()) {
                        return folder.child("config/" + args[0]);
                    }
                    return method.invoke(files, args);
                });
    }

    /** The headless backend, stopped only once its loop has paused and saved the game. */
    static class Headless extends HeadlessApplication {
        Headless(DiggerGame game) {
            super(game);
        }

        void stop() throws InterruptedException {
            exit();
            mainLoopThread.join(10000);
        }
    }

    /** A 360x639 window (the desktop start's) whose frame times are the headless loop's. */
    static class WindowGraphics extends MockGraphics {
        private final com.badlogic.gdx.Graphics frames;

        WindowGraphics(com.badlogic.gdx.Graphics frames) {
            this.frames = frames;
        }

        @Override
        public int getWidth() {
            return 360;
        }

        @Override
        public int getHeight() {
            return 639;
        }

        @Override
        public int getBackBufferWidth() {
            return 360;
        }

        @Override
        public int getBackBufferHeight() {
            return 639;
        }

        @Override
        public float getDeltaTime() {
            return frames.getDeltaTime();
        }

        @Override
        public long getFrameId() {
            return frames.getFrameId();
        }
    }
}
