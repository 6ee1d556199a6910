/*
 * Hosts the clan interface from ClansCore inside a full-size alert, and reports its opening and
 * disposal to analytics and its open and close to UIStack as ClansScreen. When the alert has no
 * info map, updateView shows the clan view; when the map's nicknameEditor flag is set, it opens
 * the nickname sheet instead and closes the alert once that sheet calls back.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.Gdx;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.ClanController;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;

import java.util.Map;

public class AlertClansController extends AlertController {

    private ClanController clanController;

    protected AlertClansController(AlertContainerController alertController) {
        super(alertController);

        setSize(alertController.getWidth(), alertController.getHeight());

        CoreManager.getInstance().getAnalyticsManager().onOpenClanController();

        clanController = ClansCore.getInstance().createClanController(getWidth(), getHeight());
        clanController.setClanControllerListener(new ClanControllerListener());
        addActor(clanController);
    }

    @Override
    protected void updateView() {
        Map<String, Object> info = getAlert().alertInfo;
        if (info == null) {
            clanController.show();
            return;
        }

        // An info map that is present must hold this key as a Boolean, because a missing value
        // fails on unboxing; when it is false, nothing is shown.
        if ((Boolean) info.get(AlertInfo.nicknameEditor.key)) {
            // The close is queued onto the render thread, not run inside the sheet's callback.
            ClansCore.getInstance().getSheetManager().showChangeNick(() ->
                    Gdx.app.postRunnable(() ->
                            closeRequest()));
        }
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.ClansScreen);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.closed(UIStack.Controller.ClansScreen);
    }

    @Override
    public void dispose() {
        super.dispose();
        clanController.dispose();

        CoreManager.getInstance().getAnalyticsManager().onCloseClanController();
    }

    /**
     * Sends close requests from the clan UI through this alert's closeRequest so that UIStack is
     * updated too.
     */
    private class ClanControllerListener implements ClanController.ClanControllerListener {

        @Override
        public void onCloseRequest() {
            closeRequest();
        }
    }
}
