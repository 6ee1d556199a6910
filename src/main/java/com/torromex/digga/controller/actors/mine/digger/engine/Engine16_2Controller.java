/*
 * Defines one Engine16 variant with a back image, two thin switches, one horizontal and two
 * vertical thick switches, and a 25-unit disc centered at (-12, 26). It uses the same index
 * mapping as its sibling variants: 0 back, 1 thick switch, 2 thin switch, 3 disc.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

public class Engine16_2Controller extends Engine16Controller {

    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_36/en36_el1.png",
            "sprites/digger/engine/engine_36/en36_el2.png",
            "sprites/digger/engine/engine_36/en36_el3.png",
            "sprites/digger/engine/engine_36/en36_el4.png",
    };

    public Engine16_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected Vector2 getThinSwitchPosition(int index) {
        // Two thin switches at x 7.7, spaced 3.6 apart: y 32.3 for index 0 and 35.9 for index 1.
        return new Vector2(7.7f, getThinSwitchesSpacing() * index + 32.3f);
    }

    @Override
    protected void createThickSwitches() {
        Image horizontalSwitch = new Image(getAssetManager().get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(horizontalSwitch, 3, 5);
        horizontalSwitch.setTouchable(Touchable.disabled);
        // Unlike the other variants, this switch is placed by its left edge, at (-8.5, 51.5) from
        // center and bottom.
        horizontalSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(-8.5f), ScaleHelper.scale(51.5f), Align.left);

        horizontalSwitches.add(horizontalSwitch);
        addActor(horizontalSwitch);


        // The rotated thick switches go into verticalSwitches and sit 6 units apart at x 12 and
        // 18, both at y 45.
        Image verticalSwitch = new Image(getAssetManager().get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(verticalSwitch, 3, 5);
        verticalSwitch.setOrigin(Align.center);
        verticalSwitch.setRotation(90);
        verticalSwitch.setTouchable(Touchable.disabled);
        verticalSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(12), ScaleHelper.scale(45), Align.bottom);

        verticalSwitches.add(verticalSwitch);
        addActor(verticalSwitch);

        Image otherVerticalSwitch = new Image(getAssetManager().get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(otherVerticalSwitch, 3, 5);
        otherVerticalSwitch.setOrigin(Align.center);
        otherVerticalSwitch.setRotation(90);
        otherVerticalSwitch.setTouchable(Touchable.disabled);
        otherVerticalSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(18f), ScaleHelper.scale(45), Align.bottom);

        verticalSwitches.add(otherVerticalSwitch);
        addActor(otherVerticalSwitch);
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
        return 3;
    }

    @Override
    protected int getThickSwitchTextureIndex() {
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
