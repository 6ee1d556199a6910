package com.torromex.digga.controller.objectCollecting;

import com.badlogic.gdx.math.Vector2;

/**
 * Target of collected objects (the coin and crystal counters, the warehouse button): the icons fly
 * to its stage position and it refreshes itself as they land.
 */
public interface ObjectCollector {

    Vector2 getAbsolutePos();

    CollectableObjectType getObjectType();

    /**
     * Brings the collector's view up to the real amount.
     */
    void updateState();
}
