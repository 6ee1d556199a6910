package com.torromex.clanplatform.ui.controller;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

/**
 * Base controller for clan UI. Create controller add to group, add controller's listener,
 * call controller.show();
 */
public abstract class ClanController extends Group implements Disposable {
    /**
     * Listener of all controllers, used when controller needs to be closed
     */
    public interface ClanControllerListener {
        void onCloseRequest();
    }

    private ClanControllerListener listener;

    public ClanControllerListener getClanControllerListener() {
        return listener;
    }

    public void setClanControllerListener(ClanControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Has no effect if no listener has been set.
     */
    protected void close() {
        if (listener != null) listener.onCloseRequest();
    }

    /**
     * Base constructor for all clan controllers
     */
    ClanController() { }

    /**
     * Show ui view or container, execute logic
     */
    public abstract void show();
}
