/*
 * Configures an Engine24Controller variant that uses all six textures: background, a pump, a chest
 * foreground, two rotors, an air grate and the scale. createBaseFgImage adds the chest.
 * animatePump moves the pump up and to the right and back in an endless loop, which stops at its
 * rest spot once isAnimated() is false. createViews adds the pump before the foreground, so the
 * chest draws over it.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

public class Engine24_2Controller extends Engine24Controller {

    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_60/en60_el1.png",
            "sprites/digger/engine/engine_60/en60_el2.png",
            "sprites/digger/engine/engine_60/en60_el3.png",
            "sprites/digger/engine/engine_60/en60_el4.png",
            "sprites/digger/engine/engine_60/en60_el5.png",
            "sprites/digger/engine/engine_60/en60_el6.png"
    };

    public Engine24_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createBaseFgImage() {
        // Runs the empty parent hook first, then adds the chest from texture index 2.
        super.createBaseFgImage();
        AssetManager assetManager = getAssetManager();
        String[] path = getTexturesPaths();

        Image chest = new Image(assetManager.<Texture>get(path[getBaseFgImageIndex()]));
        chest.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(chest, 62, 62);
        // The chest's bottom centre sits 12 units right of the controller's middle. Touch is
        // disabled so that hit tests pass through it.
        chest.setPosition(getWidth() / 2 + ScaleHelper.scale(12), 0, Align.bottom);
        addActor(chest);
    }

    @Override
    protected void animatePump(Actor target) {
        // Returns early for a null target and leaves a running loop alone, so repeated starts do
        // not stack.
        if (target == null || target.hasActions())
            return;

        float duration = MathUtils.random(0.2f, 1.2f);
        // The rest position is recomputed from the current width, the same spot where createViews
        // placed the pump.
        Vector2 pos = getPumpPosition();

        target.addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.moveTo(pos.x + ScaleHelper.scale(4.5f),
                                        pos.y + ScaleHelper.scale(15),
                                        duration, Interpolation.exp5Out),
                                Actions.moveTo(pos.x, pos.y,
                                        duration, Interpolation.exp5In),
                                Actions.run(() -> {
                                    // Checked after the return move, so a stopped pump rests at
                                    // its starting position.
                                    if (isAnimated())
                                        return;

                                    target.clearActions();
                                })
                        )
                )
        );
    }

    @Override
    protected Vector2 getPumpSize() {
        // Raw 32 by 65 units that are handed to ScaleHelper.setSize.
        return new Vector2(32,65);
    }

    @Override
    protected Vector2 getPumpPosition() {
        // Placed 49 units in from the right edge, at the bottom.
        return new Vector2(getWidth() - ScaleHelper.scale(49), 0);
    }

    @Override
    protected Vector2 getAirGrateSize() {
        //base
        return new Vector2(17,29);
    }

    @Override
    protected Vector2 getRotorSize() {
        //base
        return new Vector2(14.5f,14.5f);
    }

    @Override
    protected Vector2[] getRotorsPositions() {
        //base
        return new Vector2[]{
                new Vector2(ScaleHelper.scale(50.5f), ScaleHelper.scale(14)),
                new Vector2(ScaleHelper.scale(50.5f), ScaleHelper.scale(32))
        };
    }

    @Override
    protected Vector2[] getAirGratePositions() {
        //base
        return new Vector2[]{
                new Vector2(ScaleHelper.scale(48), ScaleHelper.scale(14.5f))
        };
    }

    @Override
    protected Vector2 getScalePosition() {
        //base
        return new Vector2(ScaleHelper.scale(19.5f), ScaleHelper.scale(42));
    }

    @Override
    public int getBaseBgImageIndex() {
        return 0;
    }

    @Override
    public int getBaseFgImageIndex() {
        return 2;
    }

    @Override
    protected int getRotorImageIndex() {
        return 3;
    }

    @Override
    protected int getScaleImageIndex() {
        return 5;
    }


    @Override
    protected int getAirGrateImageIndex() {
        return 4;
    }

    @Override
    protected int getPumpImageIndex() {
        // Index 1 gives this variant a pump, which createViews adds before the chest.
        return 1;
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
