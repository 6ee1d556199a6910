/*
 * Runs the tower features end to end: a JDK HttpServer on a free local port plays the tower
 * server, and MTGTestPlatform starts the platform against it before each test. Network answers
 * arrive asynchronously, so tests use waitFor before reading loaded towers, saved places or views.
 * Scene tests build an MTGController, wait until both tower loads have been shown, then drive it
 * with act and draw and look up its actors by type with child and find. The last test builds a
 * Tower on its own to check floor widths and floor bonuses.
 */
package com.torromex.mtg.model.tower;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.RecyclerTowerView;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.torromex.mtg.MTGTestPlatform;
import com.torromex.mtg.controller.MTGController;
import com.torromex.mtg.controller.MineEntranceController;
import com.torromex.mtg.controller.TowerBaseController;
import com.torromex.mtg.controller.game.GameController;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.game.GameManager;
import com.torromex.mtg.model.network.entity.TowerResponse;
import com.torromex.mtg.view.ScrollButton;
import com.torromex.mtg.view.tower.FloorView;
import com.torromex.mtg.view.widgets.PagedScrollPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tower jobs through MTGPlatform as the game starts it, against a tower server answering
 * /mtg/tower/get and /mtg/tower/save on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TowerJobsTest {
    /**
     * Seven blocks for player 7 at place 3, the third rare and the last unusual; the first test
     * expects five of them on the first floor and two on a second.
     */
    private static final String FRIEND_TOWER = "{\"tower\":{\"player_id\":\"7\",\"place\":3,\"blocks\":["
            + "{\"id\":0},{\"id\":1},{\"id\":2,\"rare\":true},{\"id\":0},{\"id\":1},{\"id\":0},{\"id\":0,\"unusual\":true}]}}";

    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread, hence a copy-on-write
     * list.
     */
    private final List<String> saves = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 takes a free port, read back below for the platform's URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mtg/tower/get", exchange -> {
            String body = read(exchange.getRequestBody());
            // A body naming player_id=7 gets the friend's tower; every other request gets an empty
            // tower for player 42, the host's id.
            answer(exchange.getResponseBody(), exchange, body.contains("player_id=7") ? FRIEND_TOWER : "{\"tower\":{\"player_id\":\"42\",\"blocks\":[]}}");
        });
        server.createContext("/mtg/tower/save", exchange -> {
            // Form-decoded so assertions can look for plain pairs such as level=5.
            saves.add(URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8"));
            // Every save is answered with place 1, which the save test waits to see on the tower.
            answer(exchange.getResponseBody(), exchange, "{\"saved\":true,\"place\":1}");
        });
        server.start();

        // Started after the server so the platform's first tower load can be answered.
        MTGTestPlatform.start("http://127.0.0.1:" + server.getAddress().getPort() + "/mtg");
    }

    @After
    public void tearDown() {
        MTGPlatform.disposeInstance();
        // Stops without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void friendsTowerLoadsIntoFloors() throws InterruptedException {
        AtomicReference<TowerResponse> loaded = new AtomicReference<>();
        // The answer arrives asynchronously; no error handler is passed.
        MTGPlatform.getInstance().getNetworkManager().getTower("7", loaded::set, null);
        MTGTestPlatform.waitFor(() -> loaded.get() != null);

        Tower tower = loaded.get().getTower();
        assertEquals("7", tower.getOwnerId());
        assertEquals(3, tower.getPlace());
        // Seven blocks give level 1 on two floors: going by the expected numbers here and in the
        // last test, a level counts full floors only.
        assertEquals(7, tower.countBlocks());
        assertEquals(2, tower.getFloors().size());
        assertEquals(1, tower.getLevel());

        List<Slot> top = tower.getFloors().get(1).getSlots();
        assertEquals(5, top.size());
        // The top floor has five slots with edges at both ends, and its middle slot is empty.
        assertTrue(top.get(0).isEdge() && top.get(4).isEdge() && !top.get(2).isEdge());
        assertTrue(top.get(1).getBlock().isUnusual());
        assertFalse(top.get(2).hasBlock());
        assertTrue(tower.getFloors().get(0).getSlots().get(2).getBlock().isRare());
    }

    @Test
    public void blocksBuildFloorsGiveTheirBonusAndAreSaved() throws InterruptedException {
        TowerManager towerManager = MTGPlatform.getInstance().getTowerManager();
        // Waits for the first load, the empty tower of player 42.
        MTGTestPlatform.waitFor(() -> towerManager.getState().getTower() != null);
        assertTrue(MTGPlatform.isInitialized());

        List<Integer> shownPlaces = new CopyOnWriteArrayList<>();
        // Records the place carried by every tower update, so the last assertion can check that
        // the saved place reaches the views.
        towerManager.getTowerUpdateEvent().subscribe(updated -> shownPlaces.add(updated.getPlace()));

        List<Block> blocks = new ArrayList<>();
        // Common kinds in turn, none rare or unusual.
        for (int i = 0; i < 25; i++) {
            blocks.add(new Block(i % Block.COMMON_KINDS, false, false));
        }
        towerManager.addBlocks(blocks, true, BigDecimal.TEN);

        Tower tower = towerManager.getState().getTower();
        // 25 blocks fill five floors of five slots.
        assertEquals(5, tower.getLevel());
        // The tower's score, which profiles and clan tops show as floors, counts its floors.
        assertEquals(5, MTGPlatform.getInstance().getTowerScore(), 0);
        // The fifth floor gives the first configured bonus: 600 seconds of coin income (10/s),
        // paid once, by its gift.
        assertEquals(0, new BigDecimal(6000).compareTo(MTGTestPlatform.host.coins));
        // One gift alert only: the host's coins went from 0 to 6000 through it.
        assertEquals(1, MTGTestPlatform.host.coinAlerts.size());
        // After the first bonus, the next one is of premium type.
        assertEquals(FloorBonus.BonusType.PREMIUM, towerManager.getNextFloorBonus().getType());

        // The save's answer sets place 1; waiting on it also means the save request has been
        // handled.
        MTGTestPlatform.waitFor(() -> tower.getPlace() == 1);
        // Exactly one save for the whole batch of 25 blocks.
        assertEquals(1, saves.size());
        assertTrue(saves.get(0).contains("level=5") && saves.get(0).contains("blocks=25"));
        // The place the save gave reaches the tower's views.
        assertEquals(Integer.valueOf(1), shownPlaces.get(shownPlaces.size() - 1));
    }

    @Test
    public void aCoinGameHasItsPriceOnceTheTowerIsAvailable() throws InterruptedException {
        MTGPlatform platform = MTGPlatform.getInstance();
        // Waits until the platform reports itself initialized.
        MTGTestPlatform.waitFor(MTGPlatform::isInitialized);
        assertTrue(platform.isTowerAvailable());

        // A single tick of 16 ms; the cost is read right after it.
        platform.tick(0.016f);
        // 600 seconds of coin income (10/s).
        assertEquals(0, new BigDecimal(6000).compareTo(platform.getGameManager().getState().getNormalGameCost()));
    }

    @Test
    public void openTheTowerAndPlayItsGame() throws InterruptedException {
        MTGPlatform platform = MTGPlatform.getInstance();
        // The same 320 by 568 as the scale helper in MTGTestPlatform.
        MTGController controller = platform.createController(320, 568);
        // The platform and the controller each load the tower; each load posts the mine entrance's
        // and the tower's views to the render thread, which shows them before the platform goes.
        AtomicInteger shownLoads = new AtomicInteger();
        platform.getTowerManager().getState().getInitializationEvent().subscribe(state -> Gdx.app.postRunnable(shownLoads::incrementAndGet));
        MTGTestPlatform.waitFor(() -> shownLoads.get() == 2);
        assertEquals(2, shownLoads.get());
        RecyclerTowerView towerView = child(controller, RecyclerTowerView.class);
        // Frames act the controller until the tower view's content holds at least one child.
        MTGTestPlatform.waitFor(() -> {
            controller.act(0.016f);
            return ((Group) towerView.getActor()).getChildren().size > 0;
        });
        assertTrue(((Group) towerView.getActor()).getChildren().size > 0);

        GameController board = child(controller, GameController.class);
        // The board stays hidden until a game starts.
        assertFalse(board.isVisible());
        // Exactly the ten crystals spent next, so the spend succeeds and starts a crystals game.
        MTGTestPlatform.host.crystals = BigDecimal.TEN;
        platform.getGameConnector().spendCrystals(BigDecimal.TEN, () -> platform.getGameManager().tryToStartGame(true), null);
        // Starting the game shows the board and hides the tower within the same call.
        assertTrue(board.isVisible());
        assertFalse(towerView.isVisible());

        // Back on the board ends the game; the tower comes back.
        assertTrue(board.onBackPressed());
        assertFalse(platform.getGameManager().isGameRunning());
        assertFalse(board.isVisible());
        assertTrue(towerView.isVisible());
        controller.dispose();
    }

    @Test
    public void theGameButtonsDrawTheirArtWithinThemselves() throws InterruptedException {
        MTGPlatform platform = MTGPlatform.getInstance();
        MTGController controller = platform.createController(320, 568);
        AtomicInteger shownLoads = new AtomicInteger();
        platform.getTowerManager().getState().getInitializationEvent().subscribe(state -> Gdx.app.postRunnable(shownLoads::incrementAndGet));
        MTGTestPlatform.waitFor(() -> shownLoads.get() == 2);

        // The coins, timer, disabled and crystal buttons: a nine-patch is drawn no narrower than its ends, so ends
        // wider than the button spill over its neighbour (the crystal art lay over the coin button and its timer).
        List<Button> buttons = new ArrayList<>();
        // Breadth-first walk: the list grows as groups add their children and the index loop
        // reaches them; a nine-patch button is collected and not entered.
        List<Actor> actors = new ArrayList<>();
        actors.add(child(controller, MineEntranceController.class));
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = actors.get(i);
            if (actor instanceof Button && ((Button) actor).getStyle().up instanceof NinePatchDrawable) buttons.add((Button) actor);
            else if (actor instanceof Group) for (Actor inner : ((Group) actor).getChildren()) actors.add(inner);
        }
        // Exactly four such buttons under the mine entrance.
        assertEquals(4, buttons.size());
        for (Button button : buttons) {
            // On failure the message shows the minimum width against the actual width.
            assertTrue(button.getStyle().up.getMinWidth() + " > " + button.getWidth(), button.getStyle().up.getMinWidth() <= button.getWidth());
        }
        controller.dispose();
    }

    @Test
    public void theTowerShowsItsFloorsAfterAGame() throws InterruptedException {
        // A game won 25 blocks (5 floors); the tower is laid again when it ends.
        MTGController controller = towerAfterAGame(25);
        Group floors = (Group) child(controller, RecyclerTowerView.class).getActor();
        // Ten frames of act before the floors are counted.
        for (int i = 0; i < 10; i++) {
            controller.act(0.016f);
        }

        int shown = 0;
        for (Actor floor : floors.getChildren()) {
            // Only FloorView children count; other actors in the group are skipped.
            if (floor instanceof FloorView) shown++;
        }
        // 25 blocks make five floors.
        assertEquals(5, shown);
        controller.dispose();
    }

    @Test
    public void scrolledToTheTopTheTowerScrollsBackToItsBase() throws InterruptedException {
        // 150 blocks give a tower tall enough to scroll through.
        MTGController controller = towerAfterAGame(150);
        RecyclerTowerView towerView = child(controller, RecyclerTowerView.class);

        // A frame acts and draws: drawing places the tower's views where the scroll shows them.
        Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class[]{Batch.class},
                (proxy, method, args) -> method.getReturnType() == Matrix4.class ? new Matrix4()
                        : method.getReturnType() == Color.class ? new Color(Color.WHITE) : null);
        // As the up and down buttons do.
        towerView.scrollToTop();
        // 300 frames of 16 ms, about 4.8 seconds, for the scroll to reach the top.
        for (int i = 0; i < 300; i++) {
            controller.act(0.016f);
            controller.draw(batch, 1);
        }
        int lit = 0;  // at the top only the down arrow is lit
        for (Actor actor : controller.getChildren()) {
            lit += actor instanceof ScrollButton && ((ScrollButton) actor).isActive() ? 1 : 0;
        }
        assertEquals(1, lit);
        // Then back to the base, given 60 frames.
        towerView.scrollToBottom(false);
        for (int i = 0; i < 60; i++) {
            controller.act(0.016f);
            controller.draw(batch, 1);
        }
        // The base is among the tower view's content once scrolled back.
        assertNotNull(child((Group) towerView.getActor(), TowerBaseController.class));
        // At the base the scroll position equals the view's maximum.
        assertEquals(towerView.getMaxY(), towerView.getScrollY(), 0);
        controller.dispose();
    }

    @Test
    public void aTappedHelpTipStaysShown() throws InterruptedException {
        MTGController controller = MTGPlatform.getInstance().createController(320, 568);
        // The tips pager sits somewhere inside the mine entrance, so find searches depth-first.
        PagedScrollPane tips = find(child(controller, MineEntranceController.class), PagedScrollPane.class);
        // Four tips.
        assertEquals(4, tips.getPages().size);
        // A tap on a tip centres it, as after a swipe has brought it into view.
        for (int page = 0; page < tips.getPages().size; page++) {
            // Each listener on a page is taken as a ClickListener and clicked directly with an
            // empty event at 0,0; a listener of another type would throw ClassCastException.
            for (EventListener listener : tips.getPages().get(page).getListeners()) {
                ((ClickListener) listener).clicked(new InputEvent(), 0, 0);
            }
            // After each tap the tapped page is the current one.
            assertEquals(page, tips.getCurrentPageIndex());
        }
        controller.dispose();
    }

    /** The tower screen, shown once, after a crystal game that won these blocks has ended. */
    private static MTGController towerAfterAGame(int won) throws InterruptedException {
        MTGPlatform platform = MTGPlatform.getInstance();
        MTGController controller = platform.createController(320, 568);
        AtomicInteger shownLoads = new AtomicInteger();
        // Waits for both tower loads to be shown, as the other scene tests do, before anything is
        // added.
        platform.getTowerManager().getState().getInitializationEvent().subscribe(state -> Gdx.app.postRunnable(shownLoads::incrementAndGet));
        MTGTestPlatform.waitFor(() -> shownLoads.get() == 2);
        // One frame before the blocks are added.
        controller.act(0.016f);
        List<Block> blocks = new ArrayList<>();
        for (int i = 0; i < won; i++) {
            blocks.add(new Block(i % Block.COMMON_KINDS, false, false));
        }
        // The blocks go on the tower first; the game started next and ended by Back lays the tower
        // again.
        platform.getTowerManager().addBlocks(blocks, false, BigDecimal.ONE);
        MTGTestPlatform.host.crystals = BigDecimal.TEN;
        platform.getGameConnector().spendCrystals(BigDecimal.TEN, () -> platform.getGameManager().tryToStartGame(true), null);
        // Back on the board ends the game and is reported as handled.
        assertTrue(child(controller, GameController.class).onBackPressed());
        return controller;
    }

    /**
     * Depth-first in child order; the first match wins and null means none.
     */
    private static <T> T find(Actor actor, Class<T> type) {
        if (type.isInstance(actor)) return type.cast(actor);
        if (actor instanceof Group) {
            for (Actor inner : ((Group) actor).getChildren()) {
                T found = find(inner, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Direct children only; a missing type fails the test with its simple name.
     */
    private static <T> T child(Group group, Class<T> type) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) return type.cast(actor);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void aGamePaidWithCrystalsPutsItsBlocksOnTheTower() throws InterruptedException {
        MTGPlatform platform = MTGPlatform.getInstance();
        TowerManager towerManager = platform.getTowerManager();
        MTGTestPlatform.waitFor(() -> towerManager.getState().getTower() != null);
        GameManager gameManager = platform.getGameManager();
        AtomicReference<List<Block>> won = new AtomicReference<>();
        gameManager.getGameEndedEvent().subscribe(won::set);

        // As the mine entrance's crystal button does.
        MTGTestPlatform.host.crystals = BigDecimal.TEN;
        // Spends the configured premium cost out of the ten crystals given.
        platform.getGameConnector().spendCrystals(gameManager.getState().getPremiumGameCost(),
                () -> gameManager.tryToStartGame(true), null);
        assertTrue(gameManager.isGameRunning());
        // All ten crystals are gone, so the premium cost was ten.
        assertEquals(0, MTGTestPlatform.host.crystals.signum());

        GameManager.Direction[] directions = GameManager.Direction.values();
        // Cycles through the directions until the game ends, at most 100000 moves.
        for (int i = 0; i < 100000 && gameManager.isGameRunning(); i++) {
            gameManager.move(directions[i % directions.length]);
        }

        assertFalse(gameManager.isGameRunning());
        assertNotNull(won.get());
        // The tower started empty, so its block count must equal what the game-ended event
        // carried.
        assertEquals(won.get().size(), towerManager.getState().getTower().countBlocks());
    }

    @Test
    public void floorsNarrowFromTheConfiguredFloorsAndBonusesTakeTurns() {
        // A tower built on its own, outside the platform.
        Tower tower = new Tower();
        // 49 blocks: nine floors of five and four more.
        for (int i = 0; i < 9 * 5 + 4; i++) {
            tower.addBlock(new Block(0, false, false));
        }
        assertEquals(10, tower.getLevel());
        // The tenth floor has four slots, which the last four blocks fill, giving level 10.
        assertEquals(4, tower.getFloors().get(9).getSlots().size());

        TowerManager towerManager = MTGPlatform.getInstance().getTowerManager();
        // No bonus on floor 7.
        assertNull(towerManager.getFloorBonus(7));
        assertEquals(FloorBonus.BonusType.PREMIUM, towerManager.getFloorBonus(10).getType());
        assertEquals(0, BigDecimal.TEN.compareTo(towerManager.getFloorBonus(10).getBonus()));
        // Floor 10 gives a premium bonus of 10 and floor 15 gives coins: the bonus types
        // alternate.
        assertEquals(FloorBonus.BonusType.COINS, towerManager.getFloorBonus(15).getType());
        assertNotNull(towerManager.getFloorBonus(20));
    }

    /**
     * Reads to the end of the stream, where read returns -1 and the loop stops.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The content length is the byte count of the UTF-8 body, not its character count; closing the
     * body completes the exchange.
     */
    private static void answer(OutputStream body, com.sun.net.httpserver.HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        body.write(bytes);
        body.close();
    }
}
