/*
 * Gives the stage position that gathered mineral icons fly to.
 */
package com.torromex.digga.controller.mineralAppearance;

public interface MineralHolder {

    float getMineralStageX();

    float getMineralStageY();
}
