/*
 * A kind of skeleton animation, whose animation name string getKey returns.
 */
package com.torromex.digga.view.spine;

public interface SkeletonAnimationKind {
    String getKey();
}
