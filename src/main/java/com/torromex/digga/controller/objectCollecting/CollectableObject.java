package com.torromex.digga.controller.objectCollecting;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Something the player gathers on screen (a tapped mineral, coins, crystals); the
 * ObjectCollectingController flies copies of its drawable from its stage position to the
 * ObjectCollector of the same type.
 */
public interface CollectableObject {

    /**
     * Stage position the flying icons start from.
     */
    Vector2 getAbsolutePos();

    /**
     * Size of one flying icon.
     */
    Vector2 getSize();

    /**
     * Picture of one flying icon; null flies nothing but still updates the collector.
     */
    Drawable getDrawable();

    CollectableObjectType getObjectType();

    AnimationKind getAnimationKind();

    /**
     * How many icons fly.
     */
    int getQuantity();

    /**
     * DEFAULT scatters the icons around the source before they fly, COIN bursts them upward one
     * after another, SINGLE flies one icon straight to the collector.
     */
    enum AnimationKind {DEFAULT, COIN, SINGLE}
}
