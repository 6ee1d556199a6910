/*
 * Supplies the texture files for the engine mapped to part identifier 119. All layout and
 * animation come from Engine10Controller, which reads the four paths by index as back image,
 * wheel, light bulb and spark, so their order matters.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;

public class Engine10_3Controller extends Engine10Controller {

    //===============================================
    // Constants
    //===============================================

    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_19/en10_3_el1.png",
            "sprites/digger/engine/engine_19/en10_3_el2.png",
            "sprites/digger/engine/engine_19/en10_3_el3.png",
            "sprites/digger/engine/engine_19/en10_3_el4.png",
    };

    //===============================================
    // Constructors
    //===============================================

    public Engine10_3Controller(AssetManager assetManager) {
        // Public so that Builder can find it with getConstructor.
        super(assetManager);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
