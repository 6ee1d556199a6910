package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;

/**
 * Def implementation of engine 2
 */
public class Engine9_2Controller extends Engine9Controller {

    // Engine 2 textures paths
    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_15/en9_2_el1.png",
            "sprites/digger/engine/engine_15/en9_2_el2.png",
            "sprites/digger/engine/engine_15/en9_2_el3.png",
            "sprites/digger/engine/engine_15/en9_2_el4.png",
            "sprites/digger/engine/engine_15/en9_2_el5.png",
            "sprites/digger/engine/engine_15/en9_2_el6.png"
    };

    /**
     * Default constructor
     *
     * @param assetManager manager, that preloaded assets
     */
    public Engine9_2Controller(AssetManager assetManager) {
        // Textures come from getTexturesPaths, which this class overrides, so the parent is
        // assumed to read that list rather than a field set here.
        super(assetManager);
    }

    /**
     * Get paths to files with textures for this type of engine
     *
     * @return paths
     */
    @Override
    protected String[] getTexturesPaths() {
        // The shared static array is returned as is, so a caller that writes into it changes the
        // paths for every instance.
        return TEXTURES_PATHS;
    }
}
