/*
 * Supplies the textures for the variant with both antennas; the left one swings 5 degrees
 * clockwise and back, the right one 15.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;

public class Engine14_3Controller extends Engine14Controller {
    /**
     * Slots are read as 0 back, 1 wheel, 2 antenna for both sides.
     */
    private final static String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_31/en15_3_el1.png",
            "sprites/digger/engine/engine_31/en15_3_el2.png",
            "sprites/digger/engine/engine_31/en15_3_el3.png"};

    public Engine14_3Controller(final AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }

    @Override
    protected boolean isHasLeftAntenna() {
        return true;
    }

    @Override
    protected boolean isHasRightAntenna() {
        return true;
    }

    @Override
    protected float getAntennaRotateAngle(final boolean isLeft) {
        // Negative angles turn clockwise in scene2d, starting from the rotations of 10 and -45
        // degrees set in createViews.
        return isLeft ? -5 : -15;
    }
}
