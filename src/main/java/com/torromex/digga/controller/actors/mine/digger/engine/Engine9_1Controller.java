/*
 * Supplies the six textures Engine9Controller reads by fixed index: piston at 0, body at 1, big
 * wheel at 2, element4 image at 3, then one texture per small wheel at 4 and 5, chosen through
 * SMALL_WHEELS_TEXTURE_INDEXES.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;

public class Engine9_1Controller extends Engine9Controller {
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_14/en9_1_el1.png",
            "sprites/digger/engine/engine_14/en9_1_el2.png",
            "sprites/digger/engine/engine_14/en9_1_el3.png",
            "sprites/digger/engine/engine_14/en9_1_el4.png",
            "sprites/digger/engine/engine_14/en9_1_el5.png",
            "sprites/digger/engine/engine_14/en9_1_el6.png",
    };

    public Engine9_1Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
