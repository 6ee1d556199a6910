/*
 * Configures an Engine25Controller variant in which all eight texture indices, 0 to 7, are
 * non-negative, so createViews builds every optional part. Positions depend on the current width
 * and height or on fixed scaled offsets, and sizes are unscaled units.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.torromex.common.ScaleHelper;

public class Engine25_1Controller extends Engine25Controller {

    /**
     * Eight paths. Every index method below returns a distinct value from 0 to 7, so each texture
     * is used exactly once.
     */
    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_62/en62_el1.png",
            "sprites/digger/engine/engine_62/en62_el2.png",
            "sprites/digger/engine/engine_62/en62_el3.png",
            "sprites/digger/engine/engine_62/en62_el4.png",
            "sprites/digger/engine/engine_62/en62_el5.png",
            "sprites/digger/engine/engine_62/en62_el6.png",
            "sprites/digger/engine/engine_62/en62_el7.png",
            "sprites/digger/engine/engine_62/en62_el8.png"
    };

    public Engine25_1Controller(AssetManager assetManager) {
        super(assetManager);
    }
    @Override
    protected Vector2 getBubblePosition() {
        // The bubble respawns in a 20-unit-wide band starting 16 units right of centre, at the
        // same height as the horizontal bubble.
        return new Vector2(
                getWidth() / 2 + ScaleHelper.scale(16),
                getHeight() - ScaleHelper.scale(29)
        );
    }

    @Override
    protected Vector2 getHorizontalBubblePosition() {
        // Starts 18 units right of centre, 29 units below the top, and slides 10 units right
        // during its animation.
        return new Vector2(
                getWidth() / 2 + ScaleHelper.scale(18),
                getHeight() - ScaleHelper.scale(29)
        );
    }

    @Override
    protected Vector2 getFanPosition() {
        return new Vector2(ScaleHelper.scale(17.5f), ScaleHelper.scale(36));
    }

    @Override
    protected Vector2 getBackBigGearPosition() {
        return new Vector2(ScaleHelper.scale(20), ScaleHelper.scale(15));
    }

    @Override
    protected Vector2 getValvePosition() {
        // Measured from the centre and the top, so the valve follows the controller's size.
        return new Vector2(getWidth() / 2 - ScaleHelper.scale(11), getHeight() - ScaleHelper.scale(46));
    }

    @Override
    protected Vector2 getBackSmallGearPosition() {
        return new Vector2(ScaleHelper.scale(60), ScaleHelper.scale(10));
    }

    @Override
    protected Vector2 getBackSmallGearSize() {
        // Unscaled size, passed straight to ScaleHelper.setSize by the base class.
        return new Vector2(32.5f, 32.5f);
    }

    @Override
    protected Vector2 getPipesSize() {
        // Matches the 120x103 background size, so the pipes image covers the same footprint.
        return new Vector2(120, 103);
    }

    @Override
    protected Vector2 getPipesPosition() {
        return new Vector2(0, 0);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }

    @Override
    protected int getBubbleImageIndex() {
        // The bubble and horizontal-bubble indices here are 6 and 7; the sibling variant uses the
        // opposite pair.
        return 6;
    }

    @Override
    protected int getHorizontalBubleImageIndex() {
        return 7;
    }

    @Override
    protected int getFanImageIndex() {
        return 5;
    }

    @Override
    protected int getBackBigGearImageIndex() {
        return 2;
    }

    @Override
    protected int getValveImageIndex() {
        return 4;
    }

    @Override
    protected int getBackSmallGearImageIndex() {
        return 1;
    }

    @Override
    protected int getPipesImageIndex() {
        return 3;
    }

    @Override
    public int getBaseBgImageIndex() {
        return 0;
    }
}
