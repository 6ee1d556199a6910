/*
 * Supplies the four textures Engine7Controller reads by fixed index, in the order body, small
 * wheel, element3 image and big wheel; reordering the entries swaps which sprite each part shows.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;

public class Engine7_1Controller extends Engine7Controller {
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_9/en7_2_el1.png",
            "sprites/digger/engine/engine_9/en7_2_el2.png",
            "sprites/digger/engine/engine_9/en7_2_el3.png",
            "sprites/digger/engine/engine_9/en7_2_el4.png"
    };

    public Engine7_1Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
