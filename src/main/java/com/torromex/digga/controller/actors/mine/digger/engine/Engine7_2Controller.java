/*
 * Gives Engine7Controller another set of four textures in the same fixed index order: body, small
 * wheel, element3 image, big wheel; the array must hold at least four entries.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;

public class Engine7_2Controller extends Engine7Controller {
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_10/en7_3_el1.png",
            "sprites/digger/engine/engine_10/en7_3_el2.png",
            "sprites/digger/engine/engine_10/en7_3_el3.png",
            "sprites/digger/engine/engine_10/en7_3_el4.png",
    };

    public Engine7_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
