/*
 * Defines one Engine16 variant with a back image, six thin switches, three vertical thick switches
 * and no horizontal thick switch, plus a 35-unit disc centered at (-16, 25). Indices 0 to 3 select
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

public class Engine16_3Controller extends Engine16Controller {

    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_37/en37_el1.png",
            "sprites/digger/engine/engine_37/en37_el2.png",
            "sprites/digger/engine/engine_37/en37_el3.png",
            "sprites/digger/engine/engine_37/en37_el4.png",
    };

    public Engine16_3Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected Vector2 getThinSwitchPosition(int index) {
        // Six switches at x 7.8, spaced 3.5 apart, so y runs 18.3, 21.8, 25.3, 28.8, 32.3 and
        // 35.8.
        return new Vector2(7.8f, getThinSwitchesSpacing() * index + 18.3f);
    }

    @Override
    protected void createThickSwitches() {
        // Three rotated switches in a row at x 15.5, 21.5 and 27.5, all at y 44.5. All of them go
        // into verticalSwitches, so this variant's horizontalSwitches holds only thin switches.
        for (int i = 0; i < 3; i++) {
            Image verticalSwitch = new Image(getAssetManager().get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
            verticalSwitch.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(verticalSwitch, 3, 5);
            verticalSwitch.setOrigin(Align.center);
            verticalSwitch.setRotation(90);
            verticalSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(15.5f + i * 6), ScaleHelper.scale(44.5f), Align.bottom);

            verticalSwitches.add(verticalSwitch);
            addActor(verticalSwitch);
        }
    }

    @Override
    protected Vector2 getDiscCenterPosition() {
        return new Vector2(-16, 25);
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
        return 35;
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
        return 6;
    }

    @Override
    protected float getThinSwitchesSpacing() {
        return 3.5f;
    }
}
