/*
 * Sets the layout of an engine variant that has a back plate, thick switches and thin switches but
 * no disc, since the disc index is -1. Texture 0 is the back plate, 1 the thick switch and 2 the
 * thin switch. createThickSwitches adds one upright image to horizontalSwitches and two images
 * turned 90° to verticalSwitches. The base class then animates them sideways or up and down
 * according to that list.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

public class Engine27_2Controller extends Engine27Controller {

    /**
     * Its order must match the index getters below.
     */
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_69/en69_el1.png",
            "sprites/digger/engine/engine_69/en69_el2.png",
            "sprites/digger/engine/engine_69/en69_el3.png"
    };

    public Engine27_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected Vector2 getThinSwitchPosition(int index) {
        // Places two switches 7.7 right of centre, at y 32.3 and 32.3 + 3.6 = 35.9.
        return new Vector2(7.7f, getThinSwitchesSpacing() * index + 32.3f);
    }

    @Override
    protected void createThickSwitches() {
        Image thickHSwitch = new Image(getAssetManager()
                .get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(thickHSwitch, 3, 5);
        thickHSwitch.setTouchable(Touchable.disabled);
        // Align.left puts the middle of the box's left edge 8.5 left of centre and 51.5 up.
        thickHSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(-8.5f), ScaleHelper.scale(51.5f), Align.left);
        horizontalSwitches.add(thickHSwitch);
        addActor(thickHSwitch);

        Image thickVSwitch1 = new Image(getAssetManager()
                .get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(thickVSwitch1, 3, 5);
        // A centre origin keeps the rotated box centred where setPosition, which uses the
        // unrotated size, placed it.
        thickVSwitch1.setOrigin(Align.center);
        thickVSwitch1.setRotation(90);
        thickVSwitch1.setTouchable(Touchable.disabled);
        thickVSwitch1.setPosition(getWidth() / 2 + ScaleHelper.scale(12), ScaleHelper.scale(45), Align.bottom);
        verticalSwitches.add(thickVSwitch1);
        addActor(thickVSwitch1);

        Image thickVSwitch2 = new Image(getAssetManager()
                .get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(thickVSwitch2, 3, 5);
        thickVSwitch2.setOrigin(Align.center);
        thickVSwitch2.setRotation(90);
        thickVSwitch2.setTouchable(Touchable.disabled);
        // Sits 6 units right of the first rotated switch at the same height, so the two move up
        // and down side by side.
        thickVSwitch2.setPosition(getWidth() / 2 + ScaleHelper.scale(18f), ScaleHelper.scale(45), Align.bottom);
        verticalSwitches.add(thickVSwitch2);
        addActor(thickVSwitch2);
    }

    @Override
    protected Vector2 getDiscCenterPosition() {
        return new Vector2(-12, 26);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }

    @Override
    protected int getBackTextureIndex() {
        return 0;
    }

    @Override
    protected float getDiscDiameter() {
        return 25;
    }

    @Override
    protected int getDiscTextureIndex() {
        // A negative index makes the base class skip building and animating the disc.
        return -1;
    }

    @Override
    protected int getThickSwitchTextureIndex() {
        // Both switch kinds use the second texture and the thin switches use the third, so each
        // part reads its own path.
        return 1;
    }

    @Override
    protected int getThinSwitchTextureIndex() {
        return 2;
    }

    @Override
    protected int getThinSwitchesQuantity() {
        return 2;
    }

    @Override
    protected float getThinSwitchesSpacing() {
        return 3.6f;
    }
}
