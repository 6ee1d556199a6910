/*
 * Configures the shared engine layout with every part present: back, cap, two big wheels, three
 * small dark wheels, light wheels and five switches. Texture 1 serves as the switch sprite, and
 * createSwitches places two vertical and three horizontal switches at fixed offsets.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

public class Engine17_3Controller extends Engine17Controller {
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_40/en40_el1.png",
            "sprites/digger/engine/engine_40/en40_el2.png",
            "sprites/digger/engine/engine_40/en40_el3.png",
            "sprites/digger/engine/engine_40/en40_el4.png",
            "sprites/digger/engine/engine_40/en40_el5.png",
            "sprites/digger/engine/engine_40/en40_el6.png",
    };

    public Engine17_3Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected int getBackTextureIndex() {
        return 0;
    }

    @Override
    protected int getCapTextureIndex() {
        return 5;
    }

    @Override
    protected int getSwitchTextureIndex() {
        // A non-negative switch index is what makes createViews call createSwitches.
        return 1;
    }

    @Override
    protected int getBigWheelTextureIndex() {
        return 2;
    }

    @Override
    protected int getBigWheelQuantity() {
        return 2;
    }

    @Override
    protected Vector2 getBigWheelPosition(int wheelNumber) {
        // The big wheels mirror each other at 13.5 units either side of the centre, at a height of
        // 52.
        if (wheelNumber == 0) {
            return new Vector2(-13.5f, 52.0f);
        } else {
            return new Vector2(13.5f, 52.0f);
        }
    }

    @Override
    protected int getSmallDarkWheelTextureIndex() {
        return 3;
    }

    @Override
    protected int getSmallLightWheelTextureIndex() {
        return 4;
    }

    @Override
    protected Vector2 getSmallDarkWheelPosition(int wheelNumber) {
        // With 3 wheels the x offsets are -18, -8 and 2, all at a height of 15.
        return new Vector2(wheelNumber * 10 - 18, 15.0f);
    }

    @Override
    protected int getSmallDarkWheelQuantity() {
        return 3;
    }

    @Override
    protected Vector2 getSmallLightWheelPosition() {
        // A single offset to the left of the centre, used for every light wheel.
        return new Vector2(-28.5f, 27.0f);
    }

    @Override
    protected void createSwitches() {
        // All five switches share the switch texture and a 3 by 3 unscaled size; they differ only
        // in position and in which array they join.
        Image horizontalSwitch = new Image(getAssetManager().get(getTexturesPaths()[getSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(horizontalSwitch, 3.0f, 3.0f);
        // The horizontal switches are anchored by their left edge, and their loop moves them 4
        // units right and back.
        horizontalSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(-32), ScaleHelper.scale(17), Align.left);
        addActor(horizontalSwitch);
        horizontalSwitches.add(horizontalSwitch);

        Image verticalSwitch = new Image(getAssetManager().get(getTexturesPaths()[getSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(verticalSwitch, 3.0f, 3.0f);
        // The vertical switches are anchored by their bottom edge, because their loop moves them
        // up and back down.
        verticalSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(-32.0f), ScaleHelper.scale(45), Align.bottom);
        addActor(verticalSwitch);
        verticalSwitches.add(verticalSwitch);

        Image verticalSwitch2 = new Image(getAssetManager().get(getTexturesPaths()[getSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(verticalSwitch2, 3.0f, 3.0f);
        // This pair sits side by side at the same height, 5.1 units apart.
        verticalSwitch2.setPosition(getWidth() / 2 + ScaleHelper.scale(-26.9f), ScaleHelper.scale(45), Align.bottom);
        addActor(verticalSwitch2);
        verticalSwitches.add(verticalSwitch2);

        Image horizontalSwitch2 = new Image(getAssetManager().get(getTexturesPaths()[getSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(horizontalSwitch2, 3.0f, 3.0f);
        // The second and third horizontal switches share an x of 25 and are stacked 5.5 units
        // apart at heights of 59 and 53.5.
        horizontalSwitch2.setPosition(getWidth() / 2 + ScaleHelper.scale(25), ScaleHelper.scale(59.0f), Align.left);
        addActor(horizontalSwitch2);
        horizontalSwitches.add(horizontalSwitch2);

        Image horizontalSwitch3 = new Image(getAssetManager().get(getTexturesPaths()[getSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(horizontalSwitch3, 3.0f, 3.0f);
        horizontalSwitch3.setPosition(getWidth() / 2 + ScaleHelper.scale(25), ScaleHelper.scale(53.5f), Align.left);
        addActor(horizontalSwitch3);
        horizontalSwitches.add(horizontalSwitch3);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
