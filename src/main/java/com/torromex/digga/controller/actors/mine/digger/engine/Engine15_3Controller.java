/*
 * Supplies the fixed layout and art for one engine variant that extends Engine15Controller: four
 * bottom piston positions, three top piston positions and six texture paths. Each index getter
 * picks an entry of TEXTURES_PATHS, so the array order and the returned indices must stay in step.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine15_3Controller extends Engine15Controller {

    /**
     * Four bottom pistons, 9 units apart on a shared y of 6.
     */
    private static final Vector2[] BOTTOM_PISTONS_POSITIONS = {
            new Vector2(31, 6),
            new Vector2(40, 6),
            new Vector2(49, 6),
            new Vector2(58, 6),
    };

    /**
     * Three top pistons, 7 units apart on a shared y of 52.
     */
    private static final Vector2[] TOP_PISTONS_POSITIONS = {
            new Vector2(38, 52),
            new Vector2(45, 52),
            new Vector2(52, 52),
    };

    /**
     * The array order does not follow the file numbering: el4 sits at index 2 and el3 at index 3,
     * and el6 comes before el5.
     */
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_34/en16_3_el1.png",
            "sprites/digger/engine/engine_34/en16_3_el2.png",
            "sprites/digger/engine/engine_34/en16_3_el4.png",
            "sprites/digger/engine/engine_34/en16_3_el3.png",
            "sprites/digger/engine/engine_34/en16_3_el6.png",
            "sprites/digger/engine/engine_34/en16_3_el5.png",
    };

    public Engine15_3Controller(AssetManager assetManager) {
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
        // Index 3 is the en16_3_el3 file.
        return 3;
    }

    @Override
    protected int getLeftLightBulbTextureIndex() {
        // Index 4 is en16_3_el6 and index 5 is en16_3_el5; the two bulbs use these swapped file
        // names.
        return 4;
    }

    @Override
    protected int getRightLightBulbTextureIndex() {
        return 5;
    }

    @Override
    protected int getTopPistonTextureIndex() {
        // Index 2 is the en16_3_el4 file.
        return 2;
    }
}
