/*
 * Configures the shared engine layout with a back image, one big wheel and three small dark
 * wheels. There is no cap, no light wheel and no switches.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine17_1Controller extends Engine17Controller {
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_38/en38_el1.png",
            "sprites/digger/engine/engine_38/en38_el3.png",
            "sprites/digger/engine/engine_38/en38_el4.png",
    };

    public Engine17_1Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected int getBackTextureIndex() {
        return 0;
    }

    @Override
    protected int getCapTextureIndex() {
        // -1 leaves the cap out, so animateCap finds it null and returns.
        return -1;
    }

    @Override
    protected int getSwitchTextureIndex() {
        return -1;
    }

    @Override
    protected int getBigWheelTextureIndex() {
        return 1;
    }

    @Override
    protected int getBigWheelQuantity() {
        return 1;
    }

    @Override
    protected Vector2 getBigWheelPosition(int wheelNumber) {
        return new Vector2(0.0f, 17.0f);
    }

    @Override
    protected int getSmallDarkWheelTextureIndex() {
        return 2;
    }

    @Override
    protected int getSmallLightWheelTextureIndex() {
        return -1;
    }

    @Override
    protected Vector2 getSmallDarkWheelPosition(int wheelNumber) {
        // For the wheels 0, 1 and 2 this gives x offsets of 11, 0 and -11, all at a height of 53.
        if (wheelNumber == 1) {
            return new Vector2(0.0f, 53.0f);
        } else {
            return new Vector2(wheelNumber > 0 ? -11.0f : 11.0f, 53.0f);
        }
    }

    @Override
    protected int getSmallDarkWheelQuantity() {
        return 3;
    }

    @Override
    protected Vector2 getSmallLightWheelPosition() {
        // The light-wheel index is -1, so createViews never asks for this position.
        return null;
    }

    /**
     * Left empty because the switch index is -1 and createViews does not call it.
     */
    @Override
    protected void createSwitches() {

    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
