/*
 * Configures the piston engine with three pistons in one row at y 14, plus its back, piston and
 * foreground textures in that slot order.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine13_2Controller extends Engine13Controller {
    /**
     * Three entries, with x steps of 20 and then 18 units; each tick picks one of the three at
     * random.
     */
    private static final Vector2[] PISTON_POSITIONS = {
            new Vector2(12, 14),
            new Vector2(32, 14),
            new Vector2(50, 14),
    };

    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_27/en14_2_el1.png",
            "sprites/digger/engine/engine_27/en14_2_el2.png",
            "sprites/digger/engine/engine_27/en14_2_el3.png",
    };

    public Engine13_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected Vector2[] getPistonPositions() {
        return PISTON_POSITIONS;
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
