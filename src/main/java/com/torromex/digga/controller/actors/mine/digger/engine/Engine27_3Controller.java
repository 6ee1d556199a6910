/*
 * Sets the layout of an engine variant with a back plate, five thin switches and three thick
 * switches, and no disc because the disc index is -1. Texture 0 is the back plate, 1 the thick
 * switch and 2 the thin switch. The thin switches slide sideways, and every thick switch is turned
 * 90° and goes to verticalSwitches, so all of them move up and down.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

public class Engine27_3Controller extends Engine27Controller {

    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_70/en70_el1.png",
            "sprites/digger/engine/engine_70/en70_el2.png",
            "sprites/digger/engine/engine_70/en70_el3.png"
    };

    public Engine27_3Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected Vector2 getThinSwitchPosition(int index) {
        // Places five switches 3.5 apart, all 7.8 right of centre, at y 18.3, 21.8, 25.3, 28.8 and
        // 32.3.
        return new Vector2(7.8f, getThinSwitchesSpacing() * index + 18.3f);
    }

    @Override
    protected void createThickSwitches() {
        // Places three switches at x 15.5, 21.5 and 27.5, found from i·6 + 15.5, all at y 44.5.
        for (int i = 0; i < 3; i++) {
            Image thickVSwitch = new Image(getAssetManager()
                    .get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
            thickVSwitch.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(thickVSwitch, 3, 5);
            thickVSwitch.setOrigin(Align.center);
            thickVSwitch.setRotation(90);
            thickVSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(i * 6 + 15.5f), ScaleHelper.scale(44.5f), Align.bottom);
            verticalSwitches.add(thickVSwitch);
            addActor(thickVSwitch);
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
        // A negative index makes the base class leave the disc out.
        return -1;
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
        return 5;
    }

    @Override
    protected float getThinSwitchesSpacing() {
        return 3.5f;
    }
}
