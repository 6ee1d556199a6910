/*
 * Base for every alert view: holds the container that shows it and the alert it displays. The
 * container calls setAlert, which builds the view through updateView, and calls startWork after
 * the fade-in. Each instance registers as a back-press listener when created and unregisters in
 * dispose, so each controller must be disposed.
 */
package com.torromex.clanplatform.ui.alertSystem;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.interfaces.IBackPressListener;
import com.torromex.clanplatform.ui.ClansCore;

public abstract class AlertController extends Group implements Disposable, IBackPressListener {

    private AlertContainerController rootController;
    private ClanAlert alert;

    protected AlertContainerController getRootController() { return rootController; }


    protected ClanAlert getAlert() {
        return alert;
    }

    /**
     * Called by the container before the controller is added, so subclasses build their view as
     * soon as the alert data arrives.
     */
    void setAlert(ClanAlert alert) {
        this.alert = alert;
        onAlertSet();
    }

    @Override
    public boolean onBackPressed() {
        // A back press closes the alert the same way a close button would, and returning true
        // marks the press as handled.
        closeRequest();
        return true;
    }


    public AlertController(Actor rootController) {
        // The cast throws ClassCastException unless the actor passed is the alert container.
        this((AlertContainerController)rootController);
    }

    protected AlertController(AlertContainerController rootController) {
        this.rootController = rootController;
        ClansCore.getInstance().getResourceManager().getBackPressManager().addBackPressListener(this);
    }

    protected void closeRequest() {
        rootController.closeAlert(this);
    }

    protected abstract void updateView();

    protected void onAlertSet() {
        updateView();
    }

    @Override
    public void dispose() {
        remove();
        ClansCore.getInstance().getResourceManager().getBackPressManager().removeBackPressListener(this);
    }


    protected void startWork() {

    }
}
