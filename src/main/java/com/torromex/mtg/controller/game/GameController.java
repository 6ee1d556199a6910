/*
 * Draws GameManager's board and turns the player's input into calls on it. A swipe reaches move
 * when it is at least MIN_SWIPE scaled units long on its longer axis, and an arrow key reaches
 * move while this group has keyboard focus; a tile tap reaches removeTile only in remove mode. A
 * move that changed the board, or a removal that succeeded, is followed by refresh, which rebuilds
 * every tile image from the manager, so no board state lives here. newGame reads the game already
 * started, and the manager's game-ended event hides the group until dispose unsubscribes.
 */
package com.torromex.mtg.controller.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IBackPressListener;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.game.GameManager;
import com.torromex.mtg.model.game.Tile;
import com.torromex.mtg.view.BlockProgress;
import com.torromex.mtg.view.GameBackground;
import com.torromex.mtg.view.GnomeView;
import com.torromex.mtg.view.RemoverButton;
import com.torromex.mtg.view.ScoreMessageView;

import java.util.List;

import rx.Subscription;

/**
 * The board of the tower game: the tiles of GameManager's board, swiped (or moved with the arrow
 * keys) to merge them; the progress to the next block and the blocks won; the remover button,
 * which takes a tapped tile off the board; the gnome holding the tile just put on the board. Back
 * ends the game and sends its blocks to the tower.
 */
public class GameController extends Group implements IBackPressListener, Disposable, ISafeAreaSlave {
    /**
     * Atlas region name; refresh asks for the region whose index equals the tile's value, so a
     * tile of value 3 is drawn with index 3 of this name.
     */
    private static final String TILE_KEY = "mtg_tile";
    /**
     * Unscaled side of the square board; refresh divides the scaled width by the dimension, so a
     * 4-cell board gives each cell a quarter of it.
     */
    private static final float BOARD_SIZE = 300f;
    /**
     * Scaled and taken off both sides of a cell, so a tile image is the cell size minus twice the
     * scaled padding.
     */
    private static final float CELL_PADDING = 4f;
    /**
     * Shorter drags are dropped at touch-up, so a tap on a tile in remove mode does not also move
     * the board.
     */
    private static final float MIN_SWIPE = 20f;

    private final IScaleHelper scaleHelper;
    private final ITextureHelper textureHelper;
    private final IL10nHelper l10nHelper;
    private final FontManager fontManager;

    private Group board;
    private Group tilesGroup;
    private BlockProgress blockProgress;
    private Label blocksLabel;
    private RemoverButton removerButton;
    private GnomeView gnomeView;
    private ScoreMessageView scoreMessageView;

    /**
     * While true, moves are ignored and a tile tap removes that tile; setRemoveMode keeps it in
     * step with the button.
     */
    private boolean removeMode;
    /**
     * Set once the free-remover alert's buy callback ran; after that, a click with no removers
     * shows the buy alert instead, until newGame clears it.
     */
    private boolean gotFreeRemover;
    /**
     * Kept so dispose can unsubscribe; otherwise the manager's subject keeps calling setVisible on
     * this group.
     */
    private Subscription gameEndSubscription;

    public GameController() {
        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        fontManager = resourceManager.getFontManager();

        // Must come before createViews, which lays the views out from getWidth and getHeight.
        setSize(scaleHelper.getGameWidth(), scaleHelper.getGameHeight());
        createViews();

        // Fires both when the board has no move left and when back calls finishGame.
        gameEndSubscription = getGameManager().getGameEndedEvent().subscribe(blocks -> setVisible(false));
    }

    /**
     * Shows the board of the game just started.
     */
    public void newGame() {
        removeMode = false;
        gotFreeRemover = false;
        removerButton.setRemoveMode(false);
        removerButton.updateFreeInfo(false);
        refresh();
        // Without a stage there is no focus to take, and the arrow keys reach keyDown only while
        // this group has it.
        if (getStage() != null) {
            getStage().setKeyboardFocus(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Does nothing when no game runs, yet the press is consumed either way.
        getGameManager().finishGame();
        return true;
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        removerButton.setPosition(scaleHelper.scale(16) + safeArea.left, scaleHelper.scale(16) + safeArea.bottom, Align.bottomLeft);
        blockProgress.setPosition(getWidth() / 2f, getHeight() - scaleHelper.scale(24) - safeArea.top, Align.top);
        // Placed after blockProgress because it reads that view's new Y.
        blocksLabel.setPosition(getWidth() / 2f, blockProgress.getY() - scaleHelper.scale(4), Align.top);
    }

    @Override
    public void dispose() {
        if (gameEndSubscription != null) {
            gameEndSubscription.unsubscribe();
            gameEndSubscription = null;
        }
        removerButton.dispose();
    }

    private void move(GameManager.Direction direction) {
        if (removeMode) {
            return;
        }
        List<Integer> merged = getGameManager().move(direction);
        // Null means nothing moved: no message and no redraw.
        if (merged == null) {
            return;
        }
        // The highest merged value, e.g. merges [3, 5, 3] give 5; an empty list leaves 0 and shows
        // no message.
        int best = 0;
        for (int value : merged) {
            best = Math.max(best, value);
        }
        // If the view is not ready, this move's message is dropped, not queued.
        if (best > 0 && scoreMessageView.isReady()) {
            scoreMessageView.show(best);
            scoreMessageView.setPosition(board.getX(Align.center), board.getTop(), Align.bottom);
            scoreMessageView.start();
        }
        // Also runs when move ended the game and the event already hid the group, so the last
        // board is drawn.
        refresh();
    }

    private void onTileTapped(Tile tile) {
        if (!removeMode) {
            return;
        }
        // On false (no removers left, or the tile is no longer on the board) remove mode stays on.
        if (getGameManager().removeTile(tile)) {
            setRemoveMode(false);
            refresh();
        }
    }

    private void onRemoverClicked() {
        // A second click leaves remove mode without using a remover.
        if (removeMode) {
            setRemoveMode(false);
            return;
        }
        GameManager gameManager = getGameManager();
        if (gameManager.getState().getBlockRemovers() > 0) {
            setRemoveMode(true);
        } else if (!gotFreeRemover) {
            // The buy callback adds one remover but does not enter remove mode; the player clicks
            // again. Cancel does nothing.
            MTGPlatform.getInstance().getGameConnector().showFreeRemoverAlert(() -> {
                gotFreeRemover = true;
                removerButton.updateFreeInfo(true);
                gameManager.addBlockRemovers(1);
            }, () -> {
            });
        } else {
            MTGPlatform.getInstance().getGameConnector().showBuyRemoversAlert();
        }
    }

    private void setRemoveMode(boolean removeMode) {
        this.removeMode = removeMode;
        removerButton.setRemoveMode(removeMode);
    }

    /**
     * Draws the board again from the game's tiles.
     */
    private void refresh() {
        GameManager gameManager = getGameManager();
        // Old images and their click listeners are dropped; every refresh builds new ones.
        tilesGroup.clearChildren();

        int dimension = gameManager.getDimension();
        // Zero before any game: no tiles are drawn, but progress and the label still update.
        if (dimension > 0) {
            // E.g. a scaled width of 300 on a 4-cell board gives 75, and with a padding that
            // scales to 4 the image is 67 wide.
            float cellSize = board.getWidth() / dimension;
            TextureAtlas atlas = textureHelper.getMtgAtlas();
            for (Tile tile : gameManager.getTiles()) {
                Image tileImage = new Image(new TextureRegionDrawable(atlas.findRegion(TILE_KEY, tile.getValue())));
                tileImage.setSize(cellSize - scaleHelper.scale(CELL_PADDING) * 2, cellSize - scaleHelper.scale(CELL_PADDING) * 2);
                // Row 0 is at the bottom because y grows upward; with a 75 cell, column 2 is
                // centred at x 187.5.
                tileImage.setPosition(tile.getColumn() * cellSize + cellSize / 2f, tile.getRow() * cellSize + cellSize / 2f, Align.center);
                // The closure keeps this tile object, which move keeps and only moves, so the tap
                // finds the right tile.
                tileImage.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        onTileTapped(tile);
                    }
                });
                tilesGroup.addActor(tileImage);
            }
        }

        blockProgress.setValue(gameManager.getBlockProgress());
        blocksLabel.setText(l10nHelper.format("MTG_GAME_BLOCKS_COLLECTED", gameManager.getCollectedBlocks().size()));
        blocksLabel.pack();
        // Packed and placed again because the new text changes the label's width.
        blocksLabel.setPosition(getWidth() / 2f, blockProgress.getY() - scaleHelper.scale(4), Align.top);

        // Null only while no tile was ever put on the board; the gnome then keeps its old image.
        Tile spawned = gameManager.getLastSpawnedTile();
        if (spawned != null) {
            gnomeView.setTileImage(spawned);
        }
    }

    private void createViews() {
        // Lets the group itself take touches on empty areas, where the gesture listener reads
        // swipes.
        setTouchable(Touchable.enabled);

        // The add order is the draw order, so the score message added last is on top.
        GameBackground background = new GameBackground();
        background.setSize(getWidth(), getHeight());
        addActor(background);

        board = new Group();
        scaleHelper.setSize(board, BOARD_SIZE, BOARD_SIZE);
        board.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(board);

        Image boardBackground = new Image(textureHelper.white());
        // Black with alpha 0x33 of 0xFF, about 20 percent, under the tiles.
        boardBackground.setColor(new Color(0x00000033));
        boardBackground.setFillParent(true);
        board.addActor(boardBackground);

        tilesGroup = new Group();
        // Same size as the board, so tile positions are board-local.
        tilesGroup.setSize(board.getWidth(), board.getHeight());
        board.addActor(tilesGroup);

        blockProgress = new BlockProgress();
        blockProgress.setPosition(getWidth() / 2f, getHeight() - scaleHelper.scale(24), Align.top);
        addActor(blockProgress);

        blocksLabel = new Label(null, new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_700), Color.WHITE));
        blocksLabel.setFontScale(scaleHelper.scaleFont(16));
        addActor(blocksLabel);

        gnomeView = new GnomeView();
        gnomeView.setScale(0.5f);
        gnomeView.setPosition(getWidth() - gnomeView.getWidth() * 0.5f, 0f);
        addActor(gnomeView);

        removerButton = new RemoverButton();
        // Without safe-area insets until applySafeArea moves it.
        removerButton.setPosition(scaleHelper.scale(16), scaleHelper.scale(16), Align.bottomLeft);
        removerButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onRemoverClicked();
            }
        });
        addActor(removerButton);

        scoreMessageView = new ScoreMessageView();
        // So the message does not catch swipes or tile taps under it.
        scoreMessageView.setTouchable(Touchable.disabled);
        addActor(scoreMessageView);

        // A swipe anywhere on the board's screen moves the tiles its way.
        addListener(new ActorGestureListener() {
            private float startX;
            private float startY;

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                startX = x;
                startY = y;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                float dx = x - startX;
                float dy = y - startY;
                // E.g. with 20 scaled to 20, a drag of (15, -10) is dropped, while (30, -50) has
                // the longer vertical part with dy below 0 and moves DOWN.
                if (Math.max(Math.abs(dx), Math.abs(dy)) < scaleHelper.scale(MIN_SWIPE)) {
                    return;
                }
                // A tie goes to the vertical branch.
                if (Math.abs(dx) > Math.abs(dy)) {
                    move(dx > 0 ? GameManager.Direction.RIGHT : GameManager.Direction.LEFT);
                } else {
                    move(dy > 0 ? GameManager.Direction.UP : GameManager.Direction.DOWN);
                }
            }
        });

        addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                switch (keycode) {
                    case Input.Keys.UP:
                        move(GameManager.Direction.UP);
                        return true;
                    case Input.Keys.DOWN:
                        move(GameManager.Direction.DOWN);
                        return true;
                    case Input.Keys.LEFT:
                        move(GameManager.Direction.LEFT);
                        return true;
                    case Input.Keys.RIGHT:
                        move(GameManager.Direction.RIGHT);
                        return true;
                    // Other keys stay unhandled for other listeners.
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Read from the platform on each use instead of being kept in a field.
     */
    private static GameManager getGameManager() {
        return MTGPlatform.getInstance().getGameManager();
    }
}
