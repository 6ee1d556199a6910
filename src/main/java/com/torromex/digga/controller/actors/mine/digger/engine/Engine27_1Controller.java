/*
 * Sets the layout of one engine variant. It maps three texture paths to the back plate (0), the
 * thin switches (1) and the disc (2), and gives -1 for the thick switch. It also supplies the disc
 * size and the offsets, in unscaled units from the bottom centre. createThickSwitches builds three
 * images from the thick-switch texture index. It adds one to horizontalSwitches and two, turned
 * 90° about their centres, to verticalSwitches.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

public class Engine27_1Controller extends Engine16Controller {

    /**
     * The index getters below point into this array, so its order must match them.
     */
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_68/en68_el1.png",
            "sprites/digger/engine/engine_68/en68_el3.png",
            "sprites/digger/engine/engine_68/en68_el4.png"
    };

    public Engine27_1Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected Vector2 getThinSwitchPosition(int index) {
        // Places two switches 5.5 units apart, both 22 left of centre: index 0 at y 54.3 and index
        // 1 at 54.3 + 5.5 = 59.8.
        return new Vector2(-22, getThinSwitchesSpacing() * index + 54.3F);
    }

    @Override
    protected void createThickSwitches() {
        Image thickVSwitch = new Image(getAssetManager()
                .get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(thickVSwitch, 3, 5);
        thickVSwitch.setTouchable(Touchable.disabled);
        thickVSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(-28), ScaleHelper.scale(24), Align.bottom);
        // This image moves sideways because it is in horizontalSwitches; its name does not decide
        // its motion.
        horizontalSwitches.add(thickVSwitch);
        addActor(thickVSwitch);

        Image thickHSwitch1 = new Image(getAssetManager()
                .get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(thickHSwitch1, 3, 5);
        // setPosition aligns the unrotated 3×5 box, and the centre origin keeps that box's centre
        // in place while it turns 90°.
        thickHSwitch1.setOrigin(Align.center);
        thickHSwitch1.setRotation(90);
        thickHSwitch1.setTouchable(Touchable.disabled);
        thickHSwitch1.setPosition(getWidth() / 2 + ScaleHelper.scale(-8), ScaleHelper.scale(20), Align.bottom);
        verticalSwitches.add(thickHSwitch1);
        addActor(thickHSwitch1);

        Image thickHSwitch2 = new Image(getAssetManager()
                .get(getTexturesPaths()[getThickSwitchTextureIndex()], Texture.class));
        ScaleHelper.setSize(thickHSwitch2, 3, 5);
        thickHSwitch2.setOrigin(Align.center);
        thickHSwitch2.setRotation(90);
        thickHSwitch2.setTouchable(Touchable.disabled);
        // Sits 6.1 units right of the other rotated switch, and both are at y 20.
        thickHSwitch2.setPosition(getWidth() / 2 + ScaleHelper.scale(-1.9f), ScaleHelper.scale(20), Align.bottom);
        verticalSwitches.add(thickHSwitch2);
        addActor(thickHSwitch2);
    }

    @Override
    protected Vector2 getDiscCenterPosition() {
        // Puts the disc centre 5 units right of centre and 46 up, with the 25-unit diameter given
        // below.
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
        return 2;
    }

    @Override
    protected int getThickSwitchTextureIndex() {
        return -1;
    }

    @Override
    protected int getThinSwitchTextureIndex() {
        return 1;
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
