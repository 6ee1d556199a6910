/*
 * Queues nothing itself but shows one alert at a time, pulling each from the owning AlertSystem
 * and fading it in and out inside a full-size child group. tryToShowNextAlert asks the AlertSystem
 * for the next alert, createAlertController builds the controller for its kind, and showAlert
 * fades it in before handing over input. Closing goes through closeAlert or closeCurrentAlert,
 * which clear the slot, tell the AlertSystem, dispose the controller and then try the next alert.
 * The container's own touchability switches between disabled, enabled and childrenOnly to decide
 * whether touches pass beneath it.
 */
package com.torromex.clanplatform.ui.alertSystem;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.torromex.clanplatform.ui.alertSystem.alerts.ChangeClanSymbolAlertController;
import com.torromex.clanplatform.ui.alertSystem.alerts.PopupYesNoAlertController;
import com.torromex.clanplatform.ui.alertSystem.alerts.UserMenuAlertController;

class AlertContainerController extends Group {

    private static final float TIME_TO_UNLOAD_ALERT_ATLAS = 10f;

    private AlertSystem alertSystem;
    private AlertController currentAlertController;

    private float timeToUnloadAtlas;

    private Group alertRoot;

    private AssetManager assetManager;

    private boolean atlasCreated = true;


    public AlertContainerController(AlertSystem alertSystem, AssetManager assetManager) {
        super();
        this.alertSystem = alertSystem;
        this.assetManager = assetManager;
        // With no alert showing, the container and its children ignore touches, so input reaches
        // whatever is drawn under it.
        setTouchable(Touchable.disabled);

        alertRoot = new Group();
        // The root itself takes no hits and only passes touches to the alert controllers added to
        // it.
        alertRoot.setTouchable(Touchable.childrenOnly);
        alertRoot.setSize(getWidth(),getHeight());
        addActor(alertRoot);

        tryToShowNextAlert();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Keeps the alert root the same size as the container, since controllers size themselves
        // from it.
        alertRoot.setSize(getWidth(),getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        
        if (atlasCreated && !hasActiveAlert()) {
            timeToUnloadAtlas -= delta;
            if (timeToUnloadAtlas <= 0) {
                atlasCreated = false;
            }
        }
    }

    /**
     * Only one alert is shown at a time: while a controller is in the slot this returns, and the
     * next one is pulled when the current one is hidden.
     */
    void tryToShowNextAlert() {
        if (currentAlertController != null) return;

        ClanAlert nextAlert = alertSystem.getNextAlert();
        if (nextAlert != null) {
            showAlert(nextAlert);
        }
    }

    private void showAlert(ClanAlert alert) {
        if (alert == null) return;

        // Enabled during the fade-in so the container swallows touches over its whole area while
        // the controller itself is still untouchable.
        this.setTouchable(Touchable.enabled);
        AlertController controller = createAlertController(alert);
        // Assigned before the null check, so an alert kind with no controller leaves the slot null
        // and the container goes back to untouchable.
        currentAlertController = controller;
        if (controller == null) {
            this.setTouchable(Touchable.disabled);
            return;
        }

        // setAlert runs the subclass's updateView, so the controller builds its view here, before
        // it is added to the root.
        controller.setAlert(alert);
        alertRoot.addActor(currentAlertController);

        // The controller starts transparent and untouchable, fades to full alpha over 0.2 seconds,
        // and only then gets input and startWork; the container switches to childrenOnly so only
        // the alert receives touches.
        controller.setTouchable(Touchable.disabled);
        controller.getColor().a = 0;
        controller.addAction(Actions.sequence(
                Actions.alpha(1f, 0.2f),
                Actions.run(()->{
                    controller.setTouchable(Touchable.enabled);
                    this.setTouchable(Touchable.childrenOnly);
                    controller.startWork();
                })
        ));
    }

    @SuppressWarnings("Convert2MethodRef")
    private void hideCurrentAlert(boolean immediately) {
        AlertController currentAlertControllerLocal = currentAlertController;
        currentAlertController = null;
        alertSystem.closeCurrentAlert();

        // The slot was just cleared, so this makes the container untouchable until the next alert
        // is shown.
        if(!hasActiveAlert()) {
            this.setTouchable(Touchable.disabled);
        }

        // Dispose removes the controller from the root and unregisters its back-press listener;
        // the fading path does the same after a 0.2-second fade-out.
        if (immediately) {
            currentAlertControllerLocal.dispose();
            tryToShowNextAlert();
        } else {
            currentAlertControllerLocal.addAction(Actions.sequence(
                    Actions.alpha(0.0f, 0.2f),
                    Actions.run(() -> {
                        currentAlertControllerLocal.dispose();
                        tryToShowNextAlert();
                    })
            ));
        }
    }

    void closeAlert(AlertController alertController) {
        closeAlert(alertController, false);
    }

    void closeAlert(AlertController alertController, boolean immediately) {
        // Requests from a controller that is no longer current are dropped, so late clicks during
        // a fade-out do nothing.
        if (alertController == currentAlertController) {
            hideCurrentAlert(immediately);
        }
    }

    void closeCurrentAlert() {
        if (currentAlertController == null) return;
        hideCurrentAlert(true);
    }

    private boolean hasActiveAlert() {
        return currentAlertController != null;
    }

    private AlertController createAlertController(ClanAlert alert) {
        // A kind with no case here, such as Unknown, gives null, which showAlert treats as nothing
        // to show.
        switch (alert.kind) {
            case ChangeClanSymbol: return new ChangeClanSymbolAlertController(this);
            case PopupYesNo: return new PopupYesNoAlertController(this, assetManager);
            case UserMenu: return new UserMenuAlertController(this,assetManager);
            default: return null;
        }
    }

}
