package com.torromex.digga.controller.objectCollecting;

/**
 * What a collectable object is, and so which collector receives it. A crystal gathered in the mine
 * (MINE_CRYSTAL) goes to the crystal collector.
 */
public enum CollectableObjectType {
    COIN,
    CRYSTAL,
    MINERAL,
    MINE_CRYSTAL
}
