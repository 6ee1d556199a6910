/*
 * Configures an Engine25Controller variant that has no small back gear and a second fan mirrored
 * across the controller's width. The second fan is appended to rotors after the base build, so
 * startAnimations spins it too, with its own random speed and direction. Sizes are unscaled, and
 * positions are scaled or taken relative to the controller's width and height.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.common.ScaleHelper;

public class Engine25_2Controller extends Engine25Controller {

    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_63/en63_el1.png",
            "sprites/digger/engine/engine_63/en63_el2.png",
            "sprites/digger/engine/engine_63/en63_el3.png",
            "sprites/digger/engine/engine_63/en63_el4.png",
            "sprites/digger/engine/engine_63/en63_el5.png",
            "sprites/digger/engine/engine_63/en63_el6.png",
            "sprites/digger/engine/engine_63/en63_el7.png",
            "sprites/digger/engine/engine_63/en63_el8.png"
    };

    public Engine25_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // The base build runs first, so rotors already exists and the mirrored fan is appended
        // after the original one.
        super.createViews();

        final AssetManager am = getAssetManager();
        final String[] texturesPaths = getTexturesPaths();

        // Uses the same texture index as the base fan, so both fans share an image.
        final Image fan = new Image(am.get(texturesPaths[getFanImageIndex()], Texture.class));
        ScaleHelper.setSize(fan, 12, 12);
        final Vector2 position = getFanPosition();
        // Mirrors the base fan horizontally, with an extra 0.5-unit inward nudge. For example,
        // with width W and scale factor s, the base fan's left edge is at 18s, while this fan's
        // right edge lands at W − 18s − 0.5s.
        fan.setPosition(getWidth() - position.x - fan.getWidth() - ScaleHelper.scale(0.5f), position.y);
        addActor(fan);
        // Adding the fan to rotors lets the base startAnimations give it the centred origin and
        // spinning loop.
        rotors.add(fan);
    }

    @Override
    protected Vector2 getBubblePosition() {
        // Near the top edge, just 2 units down. The respawn band reaches from 7 units left of
        // centre to 13 units right of it.
        return new Vector2(
                getWidth() / 2 - ScaleHelper.scale(7),
                getHeight() - ScaleHelper.scale(2)
        );
    }

    @Override
    protected Vector2 getFanPosition() {
        return new Vector2(ScaleHelper.scale(18), ScaleHelper.scale(34.1f));
    }

    @Override
    protected Vector2 getBackBigGearPosition() {
        return new Vector2(ScaleHelper.scale(20), ScaleHelper.scale(15));
    }

    @Override
    protected Vector2 getValvePosition() {
        return new Vector2(getWidth() / 2 - ScaleHelper.scale(11), getHeight() - ScaleHelper.scale(46));
    }

    @Override
    protected Vector2 getBackSmallGearPosition() {
        // Not read by createViews here, because getBackSmallGearImageIndex() returns -1.
        return new Vector2(ScaleHelper.scale(60), ScaleHelper.scale(10));
    }

    @Override
    protected Vector2 getBackSmallGearSize() {
        return new Vector2(32.5f, 32.5f);
    }

    @Override
    protected Vector2 getPipesSize() {
        // Narrower than the 120-unit background; the base class still centres it on the bottom
        // edge.
        return new Vector2(87, 101);
    }

    @Override
    protected Vector2 getPipesPosition() {
        return new Vector2(0, 0);
    }

    @Override
    protected Vector2 getHorizontalBubblePosition() {
        // Starts 5 units left of centre and slides 10 units right, on the same line as the bubble.
        return new Vector2(
                getWidth() / 2 - ScaleHelper.scale(5),
                getHeight() - ScaleHelper.scale(2)
        );
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }

    @Override
    protected int getBubbleImageIndex() {
        return 7;
    }

    @Override
    protected int getHorizontalBubleImageIndex() {
        return 6;
    }

    @Override
    protected int getFanImageIndex() {
        return 4;
    }

    @Override
    protected int getBackBigGearImageIndex() {
        return 1;
    }

    @Override
    protected int getValveImageIndex() {
        return 3;
    }

    @Override
    protected int getBackSmallGearImageIndex() {
        // A negative value makes isBackSmallGearExists() false, so the small gear is neither
        // created nor added to rotors.
        return -1;
    }

    @Override
    protected int getPipesImageIndex() {
        return 2;
    }

    @Override
    public int getBaseBgImageIndex() {
        return 0;
    }
}
