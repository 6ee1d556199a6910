/*
 * Configures the piston engine with four pistons in a row at y 14, plus back, piston and
 * foreground textures read by slot.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine13_3Controller extends Engine13Controller {
    /**
     * Four entries, with x steps of 20, 18 and 20. A bounce spans at most two ticks, so at most
     * one piston is busy at each tick, and a tick is skipped about one time in four.
     */
    private static final Vector2[] PISTON_POSITIONS = {
            new Vector2(12, 14),
            new Vector2(32, 14),
            new Vector2(50, 14),
            new Vector2(70, 14),
    };

    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_28/en14_3_el1.png",
            "sprites/digger/engine/engine_28/en14_3_el2.png",
            "sprites/digger/engine/engine_28/en14_3_el3.png"
    };

    public Engine13_3Controller(AssetManager assetManager) {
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
