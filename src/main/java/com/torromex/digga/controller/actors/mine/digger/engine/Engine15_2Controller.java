/*
 * Configures a variant of the layered engine with a back image, a row of four bottom pistons under
 * a foreground, and two light bulbs, all from five textures; the top row is off. Its animations
 * are the random bobbing of the bottom pistons and the bulbs trading images.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine15_2Controller extends Engine15Controller {
    /**
     * Four pistons at y 6, spaced 9 design units apart from x 31 to 58; each is 11 wide, so
     * neighbours overlap by 2.
     */
    private static final Vector2[] BOTTOM_PISTONS_POSITIONS = new Vector2[] {
            new Vector2(31, 6),
            new Vector2(40, 6),
            new Vector2(49, 6),
            new Vector2(58, 6) };
    private static final Vector2[] TOP_PISTONS_POSITIONS = new Vector2[0];

    /**
     * Index order: 0 back, 1 bottom piston, 2 foreground, 3 left bulb, 4 right bulb, matching the
     * getters below.
     */
    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_33/en16_2_el1.png",
            "sprites/digger/engine/engine_33/en16_2_el2.png",
            "sprites/digger/engine/engine_33/en16_2_el3.png",
            "sprites/digger/engine/engine_33/en16_2_el6.png",
            "sprites/digger/engine/engine_33/en16_2_el5.png" };

    public Engine15_2Controller(final AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected Vector2[] getBottomPistonsPositions() {
        return BOTTOM_PISTONS_POSITIONS;
    }

    @Override
    protected Vector2[] getTopPistonsPositions() {
        return TOP_PISTONS_POSITIONS;
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }

    @Override
    protected int getBackTextureIndex() {
        return 0;
    }

    @Override
    protected int getBottomPistonTextureIndex() {
        return 1;
    }

    @Override
    protected int getForegroundTextureIndex() {
        return 2;
    }

    @Override
    protected int getLeftLightBulbTextureIndex() {
        return 3;
    }

    @Override
    protected int getRightLightBulbTextureIndex() {
        return 4;
    }

    @Override
    protected int getTopPistonTextureIndex() {
        // A value of -1 drops the top row, so the empty TOP_PISTONS_POSITIONS is never read.
        return -1;
    }
}
