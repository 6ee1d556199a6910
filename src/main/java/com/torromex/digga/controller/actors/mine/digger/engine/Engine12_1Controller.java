/*
 * Gives Engine12Controller its three textures in slot order: centre button, back, light bulbs. The
 * parent does all layout and animation.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;

public class Engine12_1Controller extends Engine12Controller {
    /**
     * Slot order is fixed by the parent's index reads 0 to 2.
     */
    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_22/en11_1_el1.png",
            "sprites/digger/engine/engine_22/en11_1_el2.png",
            "sprites/digger/engine/engine_22/en11_1_el3.png"
    };

    public Engine12_1Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
