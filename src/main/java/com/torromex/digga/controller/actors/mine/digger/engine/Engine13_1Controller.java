/*
 * Configures the piston engine with two pistons at unscaled y 14, twenty units apart, and its
 * three textures in the parent's slot order: back, piston, foreground.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine13_1Controller extends Engine13Controller {
    /**
     * Two entries, so each tick picks piston 0 or 1, and the one still bouncing is skipped about
     * half the time.
     */
    private static final Vector2[] PISTON_POSITIONS = {
            new Vector2(12, 14),
            new Vector2(32, 14)
    };

    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_26/en14_1_el1.png",
            "sprites/digger/engine/engine_26/en14_1_el2.png",
            "sprites/digger/engine/engine_26/en14_1_el3.png",
    };

    public Engine13_1Controller(AssetManager assetManager) {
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
