package com.torromex.clanplatform.ui.model.entities;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A game resource (mineral or pet part) that clan members request and donate; the game adapter
 * creates one per resource with its own icon.
 */
public abstract class Resource {
    public final long id;
    /**
     * Localization key of the resource name.
     */
    public final String nameKey;

    public Resource(long id, String nameKey) {
        this.id = id;
        this.nameKey = nameKey;
    }

    /**
     * @return a new actor showing the resource
     */
    public abstract Actor getIcon();
}
