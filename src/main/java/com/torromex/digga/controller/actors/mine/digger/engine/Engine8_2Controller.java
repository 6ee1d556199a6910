/*
 * Another texture set for Engine8Controller in the same fixed order: body at 0, wheel at 1, and at
 * 2 the bulb used by both lights.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;

public class Engine8_2Controller extends Engine8Controller {
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_12/en8_2_el1.png",
            "sprites/digger/engine/engine_12/en8_2_el2.png",
            "sprites/digger/engine/engine_12/en8_2_el3.png"
    };

    public Engine8_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
