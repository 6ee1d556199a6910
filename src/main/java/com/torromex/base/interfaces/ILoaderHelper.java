package com.torromex.base.interfaces;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A shared loading overlay shown while at least one requester holds it.
 */
public interface ILoaderHelper {
    Actor getLoaderActor();

    boolean containsRequester(Object requester);

    void addRequester(Object requester);

    void removeRequester(Object requester);
}
