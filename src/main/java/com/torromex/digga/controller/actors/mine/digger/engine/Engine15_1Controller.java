/*
 * Configures a bulbs-only variant of the layered engine: a back image, a foreground and two bulbs
 * from four textures, with both piston rows turned off. With no pistons, the only animation that
 * runs is the bulbs trading images.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine15_1Controller extends Engine15Controller {
    /**
     * Empty arrays satisfy the abstract getters; they are never read, because both piston texture
     * indices are -1.
     */
    private static final Vector2[] BOTTOM_PISTONS_POSITIONS = new Vector2[0];
    private static final Vector2[] TOP_PISTONS_POSITIONS = new Vector2[0];

    /**
     * The order follows the index getters below: 0 back, 1 foreground, 2 left bulb, 3 right bulb.
     */
    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_32/en16_1_el1.png",
            "sprites/digger/engine/engine_32/en16_1_el3.png",
            "sprites/digger/engine/engine_32/en16_1_el6.png",
            "sprites/digger/engine/engine_32/en16_1_el5.png" };

    public Engine15_1Controller(final AssetManager assetManager) {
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
    protected int getForegroundTextureIndex() {
        return 1;
    }

    @Override
    protected int getLeftLightBulbTextureIndex() {
        return 2;
    }

    @Override
    protected int getRightLightBulbTextureIndex() {
        return 3;
    }

    @Override
    protected int getBottomPistonTextureIndex() {
        // A value of -1 turns the bottom row off, so createBottomPistons returns before it reads
        // the positions.
        return -1;
    }

    @Override
    protected int getTopPistonTextureIndex() {
        return -1;
    }

}
