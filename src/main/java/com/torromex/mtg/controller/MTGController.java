/*
 * Root screen of the player's tower. It builds a scrolling tower view with a mine entrance panel
 * below it, two scroll buttons, a close button, a hidden game board and a top overlay, and keeps
 * these in step with game and tower events. Game start swaps the tower view for the board and
 * hands back presses to the board; game end rebuilds the tower adapter and shows the view again.
 * Every tower update refreshes the view and saves state through the game connector. Closing is
 * delegated to an MTGControllerListener, which is also told to hide or show its info panel, and
 * dispose() releases the stored subscriptions.
 */
package com.torromex.mtg.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.RecyclerTowerView;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IBackPressListener;
import com.torromex.base.interfaces.IBackPressManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.mtg.controller.game.GameController;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.tower.PlayerTowerRecyclerAdapter;
import com.torromex.mtg.model.tower.Tower;
import com.torromex.mtg.model.tower.TowerManager;
import com.torromex.mtg.view.ScrollButton;

import rx.Subscription;

public class MTGController extends Group implements IBackPressListener, Disposable, ISafeAreaSlave {

    private static final float SCROLL_BUTTON_Y = 12f;
    /**
     * Negative, so the down button becomes active only once the mine panel has moved more than 32
     * scaled units below its rest position at y 0.
     */
    private static final float SCROLL_BUTTON_APPEARANCE_SHIFT = -32f;

    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;

    private RecyclerTowerView towerView;
    private Image closeButton;
    /**
     * Last safe-area bottom inset, read every frame by the tower view whenever the scroll buttons
     * are pinned to the screen bottom.
     */
    private float safeAreaBottom;

    private MineEntranceController mineEntranceController;
    private ScrollButton scrollDownButton;
    private ScrollButton scrollUpButton;
    private GameController gameBoard;
    private TowerTopController topController;
    private TowerBaseController towerBasement;

    private MTGControllerListener listener;

    private IBackPressManager backPressManager;

    private Subscription gameStartSubscription;
    private Subscription gameEndSubscription;
    private Subscription towerUpdateSubscription;

    public MTGController(float width, float height) {
        super();
        setSize(width, height);

        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        backPressManager = resourceManager.getBackPressManager();
        // createViews must run before subscribeEvents because the event handlers use gameBoard,
        // towerView and the other views it creates.
        createViews();
        subscribeEvents();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        safeAreaBottom = safeArea.bottom;
        // The two buttons flank the centre line with a 4-unit scaled gap on each side: down is
        // right-aligned left of centre and up is left-aligned right of it.
        scrollDownButton.setPosition(getWidth() / 2 - scaleHelper.scale(4)
                , scaleHelper.scale(16) + safeArea.bottom
                , Align.bottomRight
        );
        scrollUpButton.setPosition(getWidth() / 2 + scaleHelper.scale(4)
                , scaleHelper.scale(16) + safeArea.bottom
                , Align.bottomLeft
        );
        // The child panels receive the same insets so they can position themselves.
        mineEntranceController.applySafeArea(safeArea);
        closeButton.setPosition(
                scaleHelper.scale(10) + safeArea.left
                , getHeight() - scaleHelper.scale(10) - safeArea.top
                , Align.topLeft
        );
        topController.applySafeArea(safeArea);
        gameBoard.applySafeArea(safeArea);
    }

    private void subscribeEvents() {
        // The board gets a new game before it becomes visible, and it is registered for back
        // presses so the back key reaches it while the tower view is hidden.
        gameStartSubscription = MTGPlatform.getInstance().getGameManager().getGameStartedEvent().subscribe(v -> {
            gameBoard.newGame();
            gameBoard.setVisible(true);
            backPressManager.addBackPressListener(gameBoard);
            towerView.setVisible(false);

            if (listener != null) {
                listener.hideInfoPanel();
            }
        });
        // fillTower builds a new adapter from the tower manager's current tower, so the view is
        // rebuilt before it is shown again.
        gameEndSubscription = MTGPlatform.getInstance().getGameManager().getGameEndedEvent().subscribe(set -> {
            fillTower();
            backPressManager.removeBackPressListener(gameBoard);
            towerView.setVisible(true);

            if (listener != null) {
                listener.showInfoPanel();
            }
        });
        TowerManager towerManager = MTGPlatform.getInstance().getTowerManager();
        // Each update redraws the view through towerView.refresh() and then persists state; only
        // fillTower replaces the adapter.
        towerUpdateSubscription = towerManager.getTowerUpdateEvent().subscribe(tower -> {
            towerView.refresh();
            MTGPlatform.getInstance().getGameConnector().saveCurrentState();
        });
        towerManager.initialize();
        towerManager.getState().getInitializationEvent().subscribe(v -> {
            // The first fill waits for tower initialization and is posted with
            // Gdx.app.postRunnable, so fillTower runs on the render thread in a later frame
            // instead of inside the event callback.
            Gdx.app.postRunnable(this::fillTower);
        });
    }

    private void createViews() {
        Image background = new Image(textureHelper.white());
        background.setColor(new Color(0xA6DFEDFF));
        background.setFillParent(true);
        addActor(background);

        towerView = new RecyclerTowerView(getWidth(), getHeight()) {
            @Override
            public void act(float delta) {
                super.act(delta);

                // the mine entrance follows the scroll below the tower, clamped to [-1.5 * height, 0]
                float mineY = (getMaxY() - getScrollY()) * -0.63f;
                if (mineY > 0) {
                    mineY = 0;
                } else if (mineY < -1.5f * mineEntranceController.getHeight()){
                    mineY = -1.5f * mineEntranceController.getHeight();
                }
                mineEntranceController.setY(mineY);

                // While the panel's top is at or above the bottom edge, the buttons ride 12 scaled
                // units above that top; otherwise they are pinned 12 scaled units above the
                // safe-area bottom.
                if (mineEntranceController.getTop() >= 0) {
                    scrollDownButton.setY(mineEntranceController.getTop() + scaleHelper.scale(SCROLL_BUTTON_Y));
                    scrollUpButton.setY(mineEntranceController.getTop() + scaleHelper.scale(SCROLL_BUTTON_Y));

                    // Down is active once the panel sits more than 32 scaled units below its rest
                    // position; up is active whenever isTopEdge reports false for that same
                    // offset.
                    scrollDownButton.setActiveState(mineEntranceController.getY() < scaleHelper.scale(SCROLL_BUTTON_APPEARANCE_SHIFT));
                    scrollUpButton.setActiveState(!towerView.isTopEdge(scaleHelper.scale(SCROLL_BUTTON_APPEARANCE_SHIFT)));
                } else {
                    scrollDownButton.setY(scaleHelper.scale(SCROLL_BUTTON_Y) + safeAreaBottom);
                    scrollUpButton.setY(scaleHelper.scale(SCROLL_BUTTON_Y) + safeAreaBottom);

                    scrollDownButton.setActiveState(mineEntranceController.getY() < scaleHelper.scale(SCROLL_BUTTON_APPEARANCE_SHIFT));
                    scrollUpButton.setActiveState(!towerView.isTopEdge(scaleHelper.scale(SCROLL_BUTTON_APPEARANCE_SHIFT)));
                }
            }
        };
        towerView.setPosition(getWidth() / 2, getHeight(), Align.top);
        addActor(towerView);

        scrollDownButton = new ScrollButton(textureHelper, false);
        scaleHelper.setSize(scrollDownButton, 32, 32);
        scrollDownButton.setPosition(getWidth() / 2 - scaleHelper.scale(4), scaleHelper.scale(16), Align.bottomRight);
        scrollDownButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onScrollDownButtonClick();
            }
        });
        addActor(scrollDownButton);

        scrollUpButton = new ScrollButton(textureHelper, true);
        scaleHelper.setSize(scrollUpButton, 32, 32);
        scrollUpButton.setPosition(getWidth() / 2 + scaleHelper.scale(4), scaleHelper.scale(16), Align.bottomLeft);
        scrollUpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onScrollUpButtonClick();
            }
        });
        addActor(scrollUpButton);

        // Added after the scroll buttons; putActor inserts new actors just below this button's
        // z-index.
        closeButton = new Image(textureHelper.getMtgAtlas().findRegion("mtg_button_close"));
        closeButton.setSize(scaleHelper.scale(54), scaleHelper.scale(54));
        closeButton.setPosition(scaleHelper.scale(10), getHeight() - scaleHelper.scale(10), Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                close();
            }
        });
        addActor(closeButton);

        // Created before the mine entrance because the bound reference topController::show is
        // evaluated immediately and would fail on null. It is added to the group last, so it draws
        // above the board and every other child.
        topController = new TowerTopController(getWidth(), getHeight());
        topController.setPosition(getWidth() / 2f, 0f, Align.top);

        mineEntranceController = new MineEntranceController(topController::show);
        mineEntranceController.setPosition(getWidth() / 2,0f, Align.bottom);
        addActor(mineEntranceController);

        gameBoard = new GameController();
        gameBoard.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        gameBoard.setVisible(false);
        addActor(gameBoard);

        addActor(topController);

        // Shared basement controller that fillTower passes into each new tower adapter.
        towerBasement = new TowerBaseController();

        // Sets the initial scroll position and forces a layout pass while no adapter has been set
        // yet.
        towerView.scrollToBottom(false);
        towerView.setScrollY(0f);
        towerView.layout();
    }

    private void onScrollDownButtonClick() {
        // A click on an inactive button does nothing.
        if (scrollDownButton.isActive()) {
            towerView.scrollToBottom(false);
        }
    }

    private void onScrollUpButtonClick() {
        if (scrollUpButton.isActive()) {
            towerView.scrollToTop();
        }
    }

    private void fillTower() {
        Tower tower = MTGPlatform.getInstance().getTowerManager().getState().getTower();
        // Replacing the adapter rebuilds the rows from the tower's current floors; the mine panel
        // is then told to update its tower info.
        towerView.setAdapter(new PlayerTowerRecyclerAdapter(tower.getFloors(), towerBasement));

        mineEntranceController.updateTowerInfo();
    }

    public void putActor(Actor actor) {
        addActor(actor);
        // The null check only matters for calls made before createViews has built the close
        // button; afterwards the inserted actor stays beneath that button.
        if (closeButton != null) {
            actor.setZIndex(closeButton.getZIndex() - 1);
        }
    }

    public void show() {
        // show and hide only register and unregister back handling; they do not change visibility.
        backPressManager.addBackPressListener(this);
    }

    public void hide() {
        backPressManager.removeBackPressListener(this);
    }

    @Override
    public void dispose() {
        hide();
        // Each subscription is nulled after unsubscribing, so a repeated dispose skips it.
        if (gameEndSubscription != null) {
            gameEndSubscription.unsubscribe();
            gameEndSubscription = null;
        }
        if (gameStartSubscription != null) {
            gameStartSubscription.unsubscribe();
            gameStartSubscription = null;
        }
        if (towerUpdateSubscription != null) {
            towerUpdateSubscription.unsubscribe();
            towerUpdateSubscription = null;
        }
        gameBoard.dispose();
        mineEntranceController.dispose();
    }

    @Override
    public boolean onBackPressed() {
        close();
        // The back press is consumed even when no listener is set, in which case nothing closes.
        return true;
    }

    public MTGControllerListener getMTGControllerListener() {
        return listener;
    }

    public void setMTGControllerListener(MTGControllerListener listener) {
        this.listener = listener;
    }

    protected void close() {
        // Only notifies the listener; the group itself stays attached and visible.
        if (listener != null) listener.onCloseRequest();
    }

    /**
     * Implemented by the host: onCloseRequest serves the close button and back key, hideInfoPanel
     * is called on game start and showInfoPanel on game end.
     */
    public interface MTGControllerListener {
        void onCloseRequest();
        void showInfoPanel();
        void hideInfoPanel();
    }

}
