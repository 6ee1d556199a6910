/*
 * Supplies Engine12Controller with its centre button, back and light-bulb textures, in that slot
 * order; the parent handles layout and animation.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;

public class Engine12_2Controller extends Engine12Controller {
    /**
     * Three entries, read by the parent at indexes 0, 1 and 2.
     */
    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_23/en11_2_el1.png",
            "sprites/digger/engine/engine_23/en11_2_el2.png",
            "sprites/digger/engine/engine_23/en11_2_el3.png"
    };

    public Engine12_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
