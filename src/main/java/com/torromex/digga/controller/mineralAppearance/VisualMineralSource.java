package com.torromex.digga.controller.mineralAppearance;

import com.torromex.digga.model.game.entities.minerals.MineralsPack;

/**
 * Interface to use for minerals gathering animations
 */
public interface VisualMineralSource {

    float getMineralX() ;
    float getMineralY();
    /**
     * A null result makes run do nothing.
     */
    MineralsPack getCollectingMinerals();
}
