/*
 * Configures the shared engine layout with a back image, a cap, two big wheels, three small dark
 * wheels and small light wheels, but no switches.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine17_2Controller extends Engine17Controller {
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_39/en39_el1.png",
            "sprites/digger/engine/engine_39/en39_el3.png",
            "sprites/digger/engine/engine_39/en39_el4.png",
            "sprites/digger/engine/engine_39/en39_el5.png",
            "sprites/digger/engine/engine_39/en39_el6.png",
    };

    public Engine17_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected int getBackTextureIndex() {
        return 0;
    }

    @Override
    protected int getCapTextureIndex() {
        return 4;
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
        return 2;
    }

    @Override
    protected Vector2 getBigWheelPosition(int wheelNumber) {
        // Wheel 0 goes to the left and every other number to the right, so the two wheels mirror
        // each other at 12 units from the centre.
        if (wheelNumber == 0) {
            return new Vector2(-12.0f, 37.5f);
        } else {
            return new Vector2(12.0f, 37.5f);
        }
    }

    @Override
    protected int getSmallDarkWheelTextureIndex() {
        return 2;
    }

    @Override
    protected int getSmallLightWheelTextureIndex() {
        return 3;
    }

    @Override
    protected Vector2 getSmallDarkWheelPosition(int wheelNumber) {
        // With 3 wheels, wheelNumber*10 - 18 gives x offsets of -18, -8 and 2. The integer result
        // is widened to float.
        return new Vector2(wheelNumber * 10 - 18, 18.0f);
    }

    @Override
    protected int getSmallDarkWheelQuantity() {
        return 3;
    }

    @Override
    protected Vector2 getSmallLightWheelPosition() {
        // A single offset to the right of the centre, shared by every light wheel the base
        // creates.
        return new Vector2(28.0f, 34.5f);
    }

    @Override
    protected void createSwitches() {

    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
