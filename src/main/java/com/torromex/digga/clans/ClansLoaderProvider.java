/*
 * Exposes the game's Loader singleton to the clan platform. Construction builds a fresh Loader
 * sized to the given dimensions, and requester bookkeeping is passed straight through to it.
 */
package com.torromex.digga.clans;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.digga.controller.actors.loader.Loader;

public class ClansLoaderProvider implements ILoaderHelper {

    private Loader loader;
    private Actor loaderActor;

    public ClansLoaderProvider(float width, float height, AssetManager assetManager) {
        // getInstance is read only after generateNewInstance, so the cached loader and actor are
        // the ones built here.
        Loader.generateNewInstance(width, height, assetManager);
        loader = Loader.getInstance();
        loaderActor = loader.getActor();
    }

    @Override
    public Actor getLoaderActor() {
        return loaderActor;
    }

    @Override
    public boolean containsRequester(Object requester) {
        return loader.containsRequester(requester);
    }

    @Override
    public void addRequester(Object requester) {
        loader.addRequester(requester);
    }

    @Override
    public void removeRequester(Object requester) {
        loader.removeRequester(requester);
    }
}
