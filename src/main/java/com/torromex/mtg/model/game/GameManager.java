package com.torromex.mtg.model.game;

import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.mtg.game.GameConnector;
import com.torromex.mtg.game.IAnalyticsAdapter;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.config.MTGConfiguration;
import com.torromex.mtg.model.tower.Block;
import com.torromex.mtg.model.tower.TowerManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The tower game, a merge game on a square board: a swipe slides every tile that way and two equal
 * tiles meeting merge into one of the next value. Every merges_for_block merges win a block for
 * the tower (a rare one by rare_tower_block_chance), and reaching unusual_tower_block wins an
 * unusual one. The game ends when no move is left, or when the player leaves; its blocks then go
 * to the tower. A game paid with coins may be played once per mine_entrance_time_period; one paid
 * with crystals at any time.
 */
public class GameManager {

    public enum Direction {
        UP(1, 0),
        DOWN(-1, 0),
        LEFT(0, -1),
        RIGHT(0, 1);

        final int rowStep;
        final int columnStep;

        Direction(int rowStep, int columnStep) {
            this.rowStep = rowStep;
            this.columnStep = columnStep;
        }
    }

    private static final float DOUBLE_TILE_CHANCE = 0.1f;

    private final GameState state;
    private final ITimeAntiCheat timeAntiCheat;
    private final IAnalyticsAdapter analyticsAdapter;
    private final Random random = new Random();

    private final PublishSubject<Void> gameStartedEvent = PublishSubject.create();
    private final PublishSubject<List<Block>> gameEndedEvent = PublishSubject.create();
    private final PublishSubject<Void> blockRemoversAmountChangedEvent = PublishSubject.create();
    private final PublishSubject<Runnable> adsRequestedEvent = PublishSubject.create();

    private Tile[][] board;
    private boolean gameRunning;
    private boolean premiumGame;
    private BigDecimal gamePrice = BigDecimal.ZERO;
    private int merges;
    private final List<Block> collectedBlocks = new ArrayList<>();
    private Tile lastSpawnedTile;

    public GameManager(IGameState state, ITimeAntiCheat timeAntiCheat, IAnalyticsAdapter analyticsAdapter) {
        this.state = state instanceof GameState ? (GameState) state : new GameState();
        this.timeAntiCheat = timeAntiCheat;
        this.analyticsAdapter = analyticsAdapter;

        if (this.state.getBlockRemovers() < 0) {
            this.state.setBlockRemovers(MTGConfiguration.getInstance().getMtgRemoversInitialAmount());
        }
    }

    public IGameState getState() {
        return state;
    }

    //--- Entrance -----------------------------------------------------------------------------------------------------

    /**
     * @return true when a game paid with coins may be played now
     */
    public boolean isGameAvailable() {
        return timeAntiCheat.getActualTime() >= state.getNextEntranceDate();
    }

    /**
     * Sets the price of a game paid with coins from the player's coin income.
     */
    public void updateNormalGameCost() {
        BigDecimal coinsPerSecond = getGameConnector().getCoinsPerSecond();
        if (coinsPerSecond == null) {
            coinsPerSecond = BigDecimal.ZERO;
        }
        state.setNormalGameCost(coinsPerSecond.multiply(
                BigDecimal.valueOf(MTGConfiguration.getInstance().getMineEntranceNormalMultiplier())));
    }

    /**
     * Takes a later date of the next game paid with coins (from the server).
     */
    public void updateNextEntranceDate(long nextEntranceDate) {
        if (nextEntranceDate > state.getNextEntranceDate()) {
            state.setNextEntranceDate(nextEntranceDate);
        }
    }

    /**
     * Starts a game the player has paid for. A game paid with coins waits for its entrance date,
     * and moves the date on by the entrance period.
     */
    public void tryToStartGame(boolean premium) {
        if (gameRunning || (!premium && !isGameAvailable())) {
            return;
        }

        MTGConfiguration configuration = MTGConfiguration.getInstance();
        premiumGame = premium;
        if (premium) {
            gamePrice = state.getPremiumGameCost();
            if (analyticsAdapter != null) analyticsAdapter.on2kGameStartedForCrystals();
        } else {
            gamePrice = state.getNormalGameCost();
            state.setNextEntranceDate(timeAntiCheat.getActualTime() + configuration.getMineEntranceTimePeriod());
            if (analyticsAdapter != null) analyticsAdapter.on2kGameStarted();
        }
        state.setFirstGame(false);

        newBoard(configuration.getDefaultGridDimension(), (int) configuration.getStartTilesCount());
        gameRunning = true;
        updateNormalGameCost();
        getGameConnector().saveCurrentState();

        gameStartedEvent.onNext(null);
    }

    //--- Board --------------------------------------------------------------------------------------------------------

    public boolean isGameRunning() {
        return gameRunning;
    }

    public int getDimension() {
        return board == null ? 0 : board.length;
    }

    /**
     * @return the tiles on the board
     */
    public List<Tile> getTiles() {
        List<Tile> tiles = new ArrayList<>();
        if (board == null) {
            return tiles;
        }
        for (Tile[] row : board) {
            for (Tile tile : row) {
                if (tile != null) tiles.add(tile);
            }
        }
        return tiles;
    }

    /**
     * @return the tile put on the board after the last move
     */
    public Tile getLastSpawnedTile() {
        return lastSpawnedTile;
    }

    /**
     * @return the blocks won in the current game
     */
    public List<Block> getCollectedBlocks() {
        return Collections.unmodifiableList(collectedBlocks);
    }

    /**
     * @return how far the merges of the game are to the next block, from 0 to 1
     */
    public float getBlockProgress() {
        int mergesForBlock = Math.max(1, MTGConfiguration.getInstance().getMergesForBlock());
        return (merges % mergesForBlock) / (float) mergesForBlock;
    }

    /**
     * Slides the tiles; when anything moved a new tile comes, and with no move left the game ends.
     *
     * @return the merged values of this move (empty when nothing merged), or null when nothing
     * moved
     */
    public List<Integer> move(Direction direction) {
        if (!gameRunning) {
            return null;
        }

        int size = board.length;
        boolean moved = false;
        List<Integer> mergedValues = new ArrayList<>();
        int maxValue = (int) MTGConfiguration.getInstance().getTileMaxValue();

        for (int line = 0; line < size; line++) {
            // Walk the line from the side the tiles move to.
            List<Tile> tiles = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                int[] cell = cell(direction, line, i, size);
                Tile tile = board[cell[0]][cell[1]];
                if (tile != null) tiles.add(tile);
                board[cell[0]][cell[1]] = null;
            }

            List<Tile> result = new ArrayList<>();
            for (int i = 0; i < tiles.size(); i++) {
                Tile tile = tiles.get(i);
                if (i + 1 < tiles.size() && tiles.get(i + 1).getValue() == tile.getValue()
                        && (maxValue <= 0 || tile.getValue() < maxValue)) {
                    tile.setValue(tile.getValue() + 1);
                    mergedValues.add(tile.getValue());
                    i++;
                    moved = true;
                }
                result.add(tile);
            }

            for (int i = 0; i < result.size(); i++) {
                int[] cell = cell(direction, line, i, size);
                Tile tile = result.get(i);
                if (tile.getRow() != cell[0] || tile.getColumn() != cell[1]) moved = true;
                tile.moveTo(cell[0], cell[1]);
                board[cell[0]][cell[1]] = tile;
            }
        }

        if (!moved) {
            return null;
        }

        for (int value : mergedValues) {
            onMerge(value);
        }
        spawnTile();

        if (!canMove()) {
            finishGame();
        }
        return mergedValues;
    }

    /**
     * @return true while a swipe can still change the board
     */
    public boolean canMove() {
        if (board == null) {
            return false;
        }
        int size = board.length;
        int maxValue = (int) MTGConfiguration.getInstance().getTileMaxValue();
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                Tile tile = board[row][column];
                if (tile == null) return true;
                if (maxValue > 0 && tile.getValue() >= maxValue) continue;
                if (row + 1 < size && board[row + 1][column] != null && board[row + 1][column].getValue() == tile.getValue()) return true;
                if (column + 1 < size && board[row][column + 1] != null && board[row][column + 1].getValue() == tile.getValue()) return true;
            }
        }
        return false;
    }

    /**
     * Takes a tile off the board with a block remover.
     *
     * @return false when the player has no remover or the tile is not on the board
     */
    public boolean removeTile(Tile tile) {
        if (!gameRunning || tile == null || state.getBlockRemovers() <= 0
                || board[tile.getRow()][tile.getColumn()] != tile) {
            return false;
        }
        board[tile.getRow()][tile.getColumn()] = null;
        state.setBlockRemovers(state.getBlockRemovers() - 1);
        blockRemoversAmountChangedEvent.onNext(null);
        return true;
    }

    /**
     * Ends the game: its blocks go to the tower.
     */
    public void finishGame() {
        if (!gameRunning) {
            return;
        }
        gameRunning = false;

        List<Block> blocks = new ArrayList<>(collectedBlocks);
        TowerManager towerManager = MTGPlatform.getInstance().getTowerManager();
        if (towerManager != null) {
            towerManager.addBlocks(blocks, premiumGame, gamePrice);
        }
        getGameConnector().saveCurrentState();
        gameEndedEvent.onNext(blocks);
    }

    //--- Removers and ads ---------------------------------------------------------------------------------------------

    public void addBlockRemovers(long amount) {
        state.setBlockRemovers(state.getBlockRemovers() + amount);
        blockRemoversAmountChangedEvent.onNext(null);
        getGameConnector().saveCurrentState();
    }

    /**
     * Asks the host game to show a rewarded ad; it runs onComplete once the ad was watched.
     */
    public void requestAd(Runnable onComplete) {
        adsRequestedEvent.onNext(onComplete);
    }

    //--- Events -------------------------------------------------------------------------------------------------------

    public Observable<Void> getGameStartedEvent() {
        return gameStartedEvent;
    }

    /**
     * Fires with the blocks the game won.
     */
    public Observable<List<Block>> getGameEndedEvent() {
        return gameEndedEvent;
    }

    public Observable<Void> getBlockRemoversAmountChangedEvent() {
        return blockRemoversAmountChangedEvent;
    }

    public Observable<Runnable> getAdsRequestedEvent() {
        return adsRequestedEvent;
    }

    //--- Private ------------------------------------------------------------------------------------------------------

    private void newBoard(int dimension, int startTiles) {
        board = new Tile[Math.max(2, dimension)][Math.max(2, dimension)];
        merges = 0;
        collectedBlocks.clear();
        lastSpawnedTile = null;
        for (int i = 0; i < Math.max(1, startTiles); i++) {
            spawnTile();
        }
    }

    private void spawnTile() {
        List<int[]> free = new ArrayList<>();
        for (int row = 0; row < board.length; row++) {
            for (int column = 0; column < board.length; column++) {
                if (board[row][column] == null) free.add(new int[]{row, column});
            }
        }
        if (free.isEmpty()) {
            return;
        }
        int[] cell = free.get(random.nextInt(free.size()));
        Tile tile = new Tile(random.nextFloat() < DOUBLE_TILE_CHANCE ? 2 : 1, cell[0], cell[1]);
        board[cell[0]][cell[1]] = tile;
        lastSpawnedTile = tile;
    }

    private void onMerge(int value) {
        MTGConfiguration configuration = MTGConfiguration.getInstance();
        merges++;
        if (merges % Math.max(1, configuration.getMergesForBlock()) == 0) {
            boolean rare = random.nextFloat() < configuration.getRareTowerBlockChance();
            collectedBlocks.add(new Block(random.nextInt(rare ? Block.RARE_KINDS : Block.COMMON_KINDS), rare, false));
        }
        long unusualValue = configuration.getUnusualTowerBlockValue();
        if (unusualValue > 0 && value == unusualValue) {
            collectedBlocks.add(new Block(0, false, true));
        }
        if (value == configuration.getTileMaxValue() && analyticsAdapter != null) {
            analyticsAdapter.onKingReach();
        }
    }

    /**
     * @return the cell of the index-th place of a line, counted from the side the tiles move to
     */
    private static int[] cell(Direction direction, int line, int index, int size) {
        switch (direction) {
            case UP:
                return new int[]{size - 1 - index, line};
            case DOWN:
                return new int[]{index, line};
            case LEFT:
                return new int[]{line, index};
            default:
                return new int[]{line, size - 1 - index};
        }
    }

    private static GameConnector getGameConnector() {
        return MTGPlatform.getInstance().getGameConnector();
    }
}
