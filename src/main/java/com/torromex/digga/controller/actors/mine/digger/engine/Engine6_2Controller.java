/*
 * Supplies the four texture paths for Engine6Controller. All layout and animation are inherited.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;

public class Engine6_2Controller extends Engine6Controller {

    /**
     * Index order is blade, body, first digits, second digits, which is why the blade path is
     * listed first.
     */
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_8/en6_3_el2.png",
            "sprites/digger/engine/engine_8/en6_3_el1.png",
            "sprites/digger/engine/engine_8/en6_3_el3.png",
            "sprites/digger/engine/engine_8/en6_3_el4.png",
    };

    public Engine6_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
