/*
 * Tests GameManager's board rules by writing a board straight into its private fields and then
 * calling move, canMove and removeTile, and its entrance rules through the shared test clock. Each
 * test starts a fresh platform pointed at a local address on port 9 and disposes it afterwards, so
 * board and entrance state never carry over between tests.
 */
package com.torromex.mtg.model.game;

import android.app.Application;

import com.torromex.mtg.MTGTestPlatform;
import com.torromex.mtg.model.MTGPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the tower game's board and entrance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameManagerTest {
    private GameManager gameManager;

    @Before
    public void setUp() {
        // No tower server here: these rules do not touch the tower.
        MTGTestPlatform.start("http://127.0.0.1:9/mtg");
        // The manager under test is the one the platform built, with the platform's configuration
        // and clock.
        gameManager = MTGPlatform.getInstance().getGameManager();
    }

    @After
    public void tearDown() {
        MTGPlatform.disposeInstance();
    }

    @Test
    public void equalTilesMergeOncePerMoveAndANewTileComes() throws Exception {
        // Sliding left, the four 1s become two 2s: each pair merges once and a merged tile does
        // not merge again in the same move.
        setBoard(new int[][]{
                {1, 1, 1, 1},
                {0, 0, 0, 0},
                {0, 0, 0, 0},
                {0, 0, 0, 0}});

        List<Integer> merged = gameManager.move(GameManager.Direction.LEFT);

        assertEquals(Arrays.asList(2, 2), merged);
        // Two merged tiles plus the one spawned after the move make three.
        assertEquals(3, gameManager.getTiles().size());
        Tile[][] board = board();
        assertEquals(2, board[0][0].getValue());
        assertEquals(2, board[0][1].getValue());
        assertTrue(gameManager.getTiles().contains(gameManager.getLastSpawnedTile()));
    }

    @Test
    public void aMoveThatChangesNothingBringsNoTile() throws Exception {
        setBoard(new int[][]{
                {1, 2, 0, 0},
                {0, 0, 0, 0},
                {0, 0, 0, 0},
                {0, 0, 0, 0}});

        // Left cannot shift or merge a 1 and a 2 already at the row's start, so move returns null
        // and no tile spawns.
        assertNull(gameManager.move(GameManager.Direction.LEFT));
        assertEquals(2, gameManager.getTiles().size());
    }

    @Test
    public void aFullBoardWithoutEqualNeighboursHasNoMove() throws Exception {
        // A checkerboard of 1s and 2s has no empty cell and no two equal neighbours.
        int[][] values = {
                {1, 2, 1, 2},
                {2, 1, 2, 1},
                {1, 2, 1, 2},
                {2, 1, 2, 1}};
        setBoard(values);
        assertFalse(gameManager.canMove());

        // The corner becomes 2, equal to its neighbours above and to the left, so a merge is
        // possible.
        values[3][3] = 2;
        setBoard(values);
        assertTrue(gameManager.canMove());
    }

    @Test
    public void aCoinsGameOpensOncePerPeriodACrystalsGameAlways() {
        // The clock is static and shared between tests, so it is reset here.
        MTGTestPlatform.now = 1_000_000L;
        assertTrue(gameManager.isGameAvailable());

        gameManager.tryToStartGame(false);
        assertTrue(gameManager.isGameRunning());
        // A coins game pushes the next entrance one hour (3,600,000 ms) past now.
        assertEquals(1_000_000L + 3_600_000L, gameManager.getState().getNextEntranceDate());
        gameManager.finishGame();

        // Within that hour a second coins game does not start.
        gameManager.tryToStartGame(false);
        assertFalse(gameManager.isGameRunning());

        // A crystals game starts regardless of the entrance date.
        gameManager.tryToStartGame(true);
        assertTrue(gameManager.isGameRunning());
        gameManager.finishGame();

        // Exactly an hour later the entrance date is reached and a coins game is available again.
        MTGTestPlatform.now += 3_600_000L;
        assertTrue(gameManager.isGameAvailable());
    }

    @Test
    public void aRemoverTakesATileOffOnlyWhileThePlayerHasOne() throws Exception {
        setBoard(new int[][]{
                {1, 2, 0, 0},
                {0, 0, 0, 0},
                {0, 0, 0, 0},
                {0, 0, 0, 0}});
        long removers = gameManager.getState().getBlockRemovers();
        // The platform's state starts with three removers.
        assertEquals(3, removers);

        Tile tile = board()[0][1];
        assertTrue(gameManager.removeTile(tile));
        assertEquals(1, gameManager.getTiles().size());
        assertEquals(2, gameManager.getState().getBlockRemovers());

        // 3 - 1 - 2 leaves none, so the next removal is refused and the tile stays.
        gameManager.addBlockRemovers(-2);
        assertFalse(gameManager.removeTile(board()[0][0]));
        assertEquals(1, gameManager.getTiles().size());
    }

    /**
     * Builds a square board from the values, with a tile only where the value is above zero, and
     * marks a game running so moves act on it without paying for a game.
     */
    private void setBoard(int[][] values) throws Exception {
        Tile[][] board = new Tile[values.length][values.length];
        for (int row = 0; row < values.length; row++) {
            for (int column = 0; column < values.length; column++) {
                if (values[row][column] > 0) board[row][column] = new Tile(values[row][column], row, column);
            }
        }
        field("board").set(gameManager, board);
        field("gameRunning").set(gameManager, true);
    }

    private Tile[][] board() throws Exception {
        return (Tile[][]) field("board").get(gameManager);
    }

    /**
     * Reflection reaches GameManager's private fields; a renamed field fails with
     * NoSuchFieldException.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field field = GameManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
