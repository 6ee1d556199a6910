/*
 * Supplies the five texture paths that Engine3Controller builds and animates. All layout and
 * animation are inherited.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;

public class Engine3_2Controller extends Engine3Controller {

    /**
     * Order matters: the entries map by index to body, pipe, broom, front part and arrow.
     */
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_4/en3_3_el1.png",
            "sprites/digger/engine/engine_4/en3_3_el2.png",
            "sprites/digger/engine/engine_4/en3_3_el3.png",
            "sprites/digger/engine/engine_4/en3_3_el4.png",
            "sprites/digger/engine/engine_4/en3_3_el5.png",
    };

    public Engine3_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
