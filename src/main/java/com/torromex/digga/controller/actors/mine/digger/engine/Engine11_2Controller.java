/*
 * Gives Engine11Controller its six textures in the slot order the parent expects: back, chain,
 * foreground and three bulb frames. The parent builds and animates everything from them.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;

public class Engine11_2Controller extends Engine11Controller {
    /**
     * Six entries are needed, since the parent reads slots up to index 5; reordering them swaps
     * which image plays which layer.
     */
    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_21/en12_3_el1.png",
            "sprites/digger/engine/engine_21/en12_3_el2.png",
            "sprites/digger/engine/engine_21/en12_3_el3.png",
            "sprites/digger/engine/engine_21/en12_3_el4.png",
            "sprites/digger/engine/engine_21/en12_3_el5.png",
            "sprites/digger/engine/engine_21/en12_3_el6.png",
    };

    public Engine11_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
