/*
 * Defines one Engine16 variant with a back image, two thin switches, one horizontal and two
 * vertical thick switches, and a 25-unit disc centered at (5, 46). Texture indices 0 to 3 select
 * back, thick switch, thin switch and disc from TEXTURES_PATHS.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

public class Engine16_1Controller extends Engine16Controller {

    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_35/en35_el1.png",
            "sprites/digger/engine/engine_35/en35_el2.png",
            "sprites/digger/engine/engine_35/en35_el3.png",
            "sprites/digger/engine/engine_35/en35_el4.png",
    };

    public Engine16_1Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected Vector2 getThinSwitchPosition(int index) {
        // The switches stack upward from y 54.3 in 5.5-unit steps. With two switches, index 0 sits
        // at (-22, 54.3) and index 1 at (-22, 59.8).
        return new Vector2(-22, getThinSwitchesSpacing() * index + 54.3f);
    }

    @Override
    protected void createThickSwitches() {
        // This thick switch is unrotated and goes into horizontalSwitches, so it slides along x.
        // It is bottom-aligned at (-28, 24).
        Image horizontalSwitch = new Image(getAssetManager().get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(horizontalSwitch, 3, 5);
        horizontalSwitch.setTouchable(Touchable.disabled);
        horizontalSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(-28), ScaleHelper.scale(24), Align.bottom);

        horizontalSwitches.add(horizontalSwitch);
        addActor(horizontalSwitch);


        // After the 90-degree turn around its center, this 3 by 5 image lies on its side. It goes
        // into verticalSwitches, so it slides along y.
        Image verticalSwitch = new Image(getAssetManager().get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(verticalSwitch, 3, 5);
        verticalSwitch.setOrigin(Align.center);
        verticalSwitch.setRotation(90);
        verticalSwitch.setTouchable(Touchable.disabled);
        verticalSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(-8), ScaleHelper.scale(20), Align.bottom);

        verticalSwitches.add(verticalSwitch);
        addActor(verticalSwitch);

        // This is the second vertical switch. It sits 6.1 units to the right of the first, at x
        // -1.9, on the same y of 20.
        Image otherVerticalSwitch = new Image(getAssetManager().get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(otherVerticalSwitch, 3, 5);
        otherVerticalSwitch.setOrigin(Align.center);
        otherVerticalSwitch.setRotation(90);
        otherVerticalSwitch.setTouchable(Touchable.disabled);
        otherVerticalSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(-1.9f), ScaleHelper.scale(20), Align.bottom);

        verticalSwitches.add(otherVerticalSwitch);
        addActor(otherVerticalSwitch);
    }

    @Override
    protected Vector2 getDiscCenterPosition() {
        return new Vector2(5, 46);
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
        return 5.5f;
    }
}
