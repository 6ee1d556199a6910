/*
 * Supplies the three textures for one variant of the wheel-and-antenna engine and turns on only
 * the left antenna, which swings 25 degrees clockwise and back.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;

public class Engine14_1Controller extends Engine14Controller  {
    /**
     * Order matters: back, wheel, then antenna, as the parent reads them from slots 0 to 2.
     */
    private final static String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_29/en15_1_el1.png",
            "sprites/digger/engine/engine_29/en15_1_el2.png",
            "sprites/digger/engine/engine_29/en15_1_el3.png"};

    public Engine14_1Controller(final AssetManager assetManager) {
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
        return false;
    }

    @Override
    protected float getAntennaRotateAngle(final boolean isLeft) {
        // Only the left value is read, since isHasRightAntenna returns false and no right antenna
        // is built.
        return isLeft ? -25 : -25;
    }
}
