/*
 * Base class for a single alert view: it holds the alert model, a full-size background beneath
 * subclass content and the container that owns it. Closing always goes through that container,
 * whether from closeRequest or the back button, and assigning an alert refreshes the view through
 * onAlertSet and updateView.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.alerts.entities.Alert;
import com.torromex.digga.model.core.BackPressListener;
import com.torromex.digga.model.core.CoreManager;

// Controls updating of one alert
public abstract class AlertController extends Group implements Disposable, BackPressListener {
    private Alert alert;
    private AlertContainerController rootController;
    private Image background;

    protected AlertContainerController getRootController() {
        return rootController;
    }

    protected Alert getAlert() {
        return alert;
    }

    /**
     * Package-private so only the container assigns the alert; the view refreshes right away.
     */
    void setAlert(Alert alert) {
        this.alert = alert;
        onAlertSet();
    }

    @Override
    public boolean onBackPressed() {
        closeRequest();
        return true;
    }

    protected AlertController(AlertContainerController root) {
        super();

        this.rootController = root;

        CoreManager
                .getInstance()
                .getBackPressManager()
                .addBackPressListener(this);

        // Added before any subclass content, so it draws beneath it; super.addActor bypasses any
        // addActor override.
        background = new Image(TextureHelper.singleWhiteTexture());
        background.setFillParent(true);
        background.setTouchable(Touchable.disabled);
        // 0xFFFFFF00 is RGBA8888 white with zero alpha, so the background is invisible until
        // setBackgroundColor.
        background.setColor(new Color(0xFFFFFF00));
        super.addActor(background);
    }

    protected abstract void updateView();

    protected void setBackgroundColor(Color color) {
        background.setColor(color);
    }

    protected void closeRequest() {
        this.rootController.closeAlert(this);
    }

    protected void onAlertSet() {
        updateView();
    }

    protected void startWork() {}

    void onReadyForWork() {
        startWork();
    }

    @Override
    public void dispose() {
        // Detaches the controller from its queue layer, then stops it receiving back presses.
        remove();

        CoreManager
                .getInstance()
                .getBackPressManager()
                .removeBackPressListener(this);
    }
}
