/*
 * Saves two towers through MTGNetworkManager against a StandInServer under its /mtg path, then
 * reads the larger tower back, followed by the tower top and the entrance date. MTGConfiguration
 * is initialised from the mtg.json test resource before any network call, and GameConnector gets
 * an IGameAdapter proxy. await turns each pair of success and failure callbacks into a blocking
 * result.
 */
package com.torromex.standin;

import android.os.Looper;

import com.torromex.mtg.game.GameConnector;
import com.torromex.mtg.game.IGameAdapter;
import com.torromex.mtg.model.config.MTGConfiguration;
import com.torromex.mtg.model.network.MTGNetworkManager;
import com.torromex.mtg.model.network.entity.SaveResponse;
import com.torromex.mtg.model.network.entity.TowerResponse;
import com.torromex.mtg.model.network.entity.TowerTopResponse;
import com.torromex.mtg.model.tower.Block;
import com.torromex.mtg.model.tower.Tower;
import com.torromex.utils.delegates.Action;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A player's tower is saved through the game's tower client, comes back block by block, and
 * leads the tower top. (Retrofit 1 takes the Android platform whenever android.os.Build is on the
 * class path, so this runs under Robolectric and its callbacks come on the main looper.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TowerRoundTripTest {
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Success completes the future, while a failure's message becomes an AssertionError that get
     * rethrows wrapped in an ExecutionException. The loop idles the Robolectric main looper every
     * 10 ms for up to 10 s so the callbacks run.
     */
    private static <T> T await(BiConsumer<Action<T>, Action<String>> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        call.accept(result::complete, error -> result.completeExceptionally(new AssertionError(error)));
        long deadline = System.currentTimeMillis() + 10_000;
        while (!result.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    private static Tower tower(int blocks) {
        Tower tower = new Tower();
        for (int i = 0; i < blocks; i++) {
            // Kinds cycle 0, 1, 2 and onward, wrapping at Block.COMMON_KINDS. Only index 2 gets
            // true as the second argument, and that is the block later checked with isRare.
            tower.getBlocks().add(new Block(i % Block.COMMON_KINDS, i == 2, false));
        }
        return tower;
    }

    @Test
    public void savedTowerComesBackAndLeadsTheTop() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/mtg.json")) {
            // The delimiter \A matches only at the start of input, so next returns the whole
            // resource as one string.
            MTGConfiguration.initialize(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        }
        server = new StandInServer(0);
        server.start();
        // One handler answers "1.0" for every method called on the proxy, whatever its arguments.
        IGameAdapter game = (IGameAdapter) Proxy.newProxyInstance(IGameAdapter.class.getClassLoader(),
                new Class[]{IGameAdapter.class}, (proxy, method, args) -> "1.0");
        MTGNetworkManager network = new MTGNetworkManager(server.getBaseUrl() + "/mtg", new GameConnector(game));

        // Player 42 saves 7 blocks with 5000 as its long argument, which later comes back as the
        // next entrance date; player 7's 3 blocks then rank second.
        SaveResponse saved = await((ok, fail) -> network.saveTower("42", tower(7), 5000L, ok, fail));
        assertTrue(saved.isSaved());
        assertEquals(1, saved.getPlace());
        SaveResponse smaller = await((ok, fail) -> network.saveTower("7", tower(3), 0L, ok, fail));
        assertEquals(2, smaller.getPlace());

        TowerResponse response = await((ok, fail) -> network.getTower("42", ok, fail));
        Tower loaded = response.getTower();
        assertEquals("42", loaded.getOwnerId());
        assertEquals(7, loaded.countBlocks());
        assertEquals(1, loaded.getLevel());
        assertTrue(loaded.getBlocks().get(2).isRare());

        // getPlace here is the place of the asking player 7, while the first entry in the list is
        // player 42 with its 7 blocks.
        TowerTopResponse top = await((ok, fail) -> network.getTowerTop("7", 10, ok, fail));
        assertEquals(2, top.getPlace());
        assertEquals("42", top.getTop().get(0).getPlayerId());
        assertEquals(7, top.getTop().get(0).getBlocks());
        // The entrance response is mapped to its next entrance date before it reaches the success
        // callback.
        long nextEntrance = await((ok, fail) -> network.getEntrance("42", r -> ok.invoke(r.getNextEntranceDate()), fail));
        assertEquals(5000L, nextEntrance);
    }
}
