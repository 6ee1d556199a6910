/*
 * Shows the clan interface as a full-stage controller and keeps the camera clear of the on-screen
 * keyboard. The constructor reads the resting camera height, builds the controller and subscribes
 * to keyboard-height events from the game connector. Both the back button and the controller's
 * close request take the same path, which hides the controller and returns to the game screen.
 * Disposing releases the controller and ends the keyboard subscription.
 */
package com.torromex.clanplatform.ui.controller.screens;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.ClanController;
import com.torromex.clanplatform.ui.controller.ClanMainController;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.common.SafeArea;

import rx.Subscription;

/**
 * Экран, показывающий главный интерфейс кланов,
 * Является окном для взаимодействия с ClanMainController
 */
@Deprecated()
public class ClanScreen extends BaseScreen {

    /**
     * Resting camera height, restored whenever the keyboard shift is off or the reported height is
     * 0.
     */
    private final float defaultCameraY;

    private ClanMainController clanMainController;
    private GameConnector gameConnector;
    private Subscription keyboardChangeSub;

    public ClanScreen(Viewport viewport) {
        super(viewport);
        // Read before the views are built and before any keyboard event arrives, so it is the
        // unshifted position.
        this.defaultCameraY = stage.getCamera().position.y;
        gameConnector = ClansCore.getInstance().getGameConnector();

        createViews();

        // Kept in a field so dispose can unsubscribe; each event value is cast to float before
        // use.
        keyboardChangeSub = gameConnector.getKeyboardHeightChangeEvent()
                .subscribe(o -> onKeyboardHeightChanged((float)o));
    }

    @Override
    public void show() {
        super.show();
        clanMainController.show();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera on the viewport, which also overwrites any keyboard
        // shift until the next keyboard event.
        stage.getViewport().update(width, height, true);
    }

    /**
     * Always reports the back press as handled, so it never passes on to other handlers.
     */
    public boolean onBackPressed() {
        closeScreen();
        return true;
    }

    /**
     * The controller is hidden before the game screen opens.
     */
    private void closeScreen() {
        clanMainController.hide();
        gameConnector.openGameScreen();
    }

    /**
     * A nonzero height is turned from screen to stage units and sets the camera y; a height of 0,
     * or shifting being turned off, puts the camera back at defaultCameraY.
     */
    final void onKeyboardHeightChanged(float keyboardHeight) {
        if(gameConnector.isScreenShiftWithKeyboardEnabled() &&
                keyboardHeight != 0) {

            final float stageKeyboardHeight = stage.screenToStageCoordinates(new Vector2(0, keyboardHeight)).y;
            stage.getCamera().position.y = stageKeyboardHeight - defaultCameraY;
        } else {
            stage.getCamera().position.y = defaultCameraY;
        }
    }

    private void createViews() {
        // Sized to the whole stage with no safe-area insets.
        clanMainController = new ClanMainController(stage.getWidth(),
                stage.getHeight(), SafeArea.NONE);

        stage.addActor(clanMainController);
        // Routes the controller's close request into closeScreen, the same path as the back
        // button.
        clanMainController.setClanControllerListener(new ClanControllerListener());
    }

    @Override
    public void dispose() {
        super.dispose();
        clanMainController.dispose();

        if(keyboardChangeSub != null) {
            keyboardChangeSub.unsubscribe();
        }

        // Clearing the field makes a repeated dispose skip the unsubscribe.
        keyboardChangeSub = null;
    }

    /**
     * Its only job is to forward close requests to the enclosing screen.
     */
    private class ClanControllerListener implements ClanController.ClanControllerListener {
        @Override
        public void onCloseRequest() {
            closeScreen();
        }
    }
}
