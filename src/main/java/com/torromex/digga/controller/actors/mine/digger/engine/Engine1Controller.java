/*
 * Builds a four-part engine sprite and loops a bounce, a piston stroke and a lever swing while the
 * controller reports itself animated. createViews must run before startAnimations, because the
 * start methods use the images it creates. Each loop checks isAnimated() at the end of every
 * cycle. When that is false, the loop removes itself and clears its field, so the part rests at
 * its starting pose and a later startAnimations call can build a fresh loop.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

public class Engine1Controller extends BaseEngineController {

    /**
     * createViews reads these paths by position: 0 is the back plate, 1 the piston, 2 the block
     * and 3 the lever.
     */
    private final static String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_1/en1_el1.png",
            "sprites/digger/engine/engine_1/en1_el2.png",
            "sprites/digger/engine/engine_1/en1_el3.png",
            "sprites/digger/engine/engine_1/en1_el4.png",
    };

    // engine parts
    private Image backImage;
    private Image pistonImage;
    private Image blockImage;
    private Image leverImage;

    // engine animation actions
    private Action backAction;
    private Action pistonAction;
    private Action leverAction;

    public Engine1Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        backImage = new Image(getAssetManager().get(TEXTURES_PATHS[0], Texture.class));
        backImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(backImage, 102, 62);
        backImage.setPosition(getWidth() / 2, ScaleHelper.scale(4), Align.bottom);
        addActor(backImage);

        pistonImage = new Image(getAssetManager().get(TEXTURES_PATHS[1], Texture.class));
        pistonImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(pistonImage, 18, 46);
        ScaleHelper.setPosition(pistonImage, 13, 20);
        addActor(pistonImage);

        // Images draw in the order they are added, so the block covers the piston, and the lever,
        // added last, sits on top.
        blockImage = new Image(getAssetManager().get(TEXTURES_PATHS[2], Texture.class));
        blockImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(blockImage, 76, 72);
        ScaleHelper.setPosition(blockImage, 13, 0);
        addActor(blockImage);

        leverImage = new Image(getAssetManager().get(TEXTURES_PATHS[3], Texture.class));
        ScaleHelper.setSize(leverImage, 39, 39);
        // The origin is computed from the current size, so it must follow setSize; this makes the
        // lever turn about its centre.
        leverImage.setOrigin(Align.center);
        leverImage.setTouchable(Touchable.disabled);
        ScaleHelper.setPosition(leverImage, 42, 26);
        addActor(leverImage);
    }

    @Override
    protected void startAnimations() {
        startBackAnimation();
        startPistonAnimation();
        startLeverAnimation();
    }

    private void startBackAnimation() {
        // Returns early while a loop is attached, so repeated startAnimations calls never stack a
        // second bounce on the plate.
        if (backAction != null) return;

        // One cycle moves up 2 scaled units and back down, 0.06 s each, a net offset of zero, so
        // stopping after a cycle leaves the plate where it began.
        backAction = Actions.forever(
                Actions.sequence(
                        Actions.moveBy(0, ScaleHelper.scale(2), 0.06f, Interpolation.bounce),
                        Actions.moveBy(0, ScaleHelper.scale(-2), 0.06f, Interpolation.bounce),
                        Actions.run(() -> {
                            if (isAnimated()) return;
                            backImage.removeAction(backAction);
                            backAction = null;
                        })
                )

        );

        backImage.addAction(backAction);
    }

    private void startPistonAnimation() {
        if (pistonAction != null) return;

        // Same pattern, slower: down 15 and up 15 at 1.4 s each, so a full stroke takes 2.8 s
        // before the isAnimated check.
        pistonAction = Actions.forever(
                Actions.sequence(
                        Actions.moveBy(0, ScaleHelper.scale(-15), 1.4f, Interpolation.pow3),
                        Actions.moveBy(0, ScaleHelper.scale(15), 1.4f, Interpolation.pow3),
                        Actions.run(() -> {
                            if (isAnimated()) return;
                            pistonImage.removeAction(pistonAction);
                            pistonAction = null;
                        })
                )
        );

        pistonImage.addAction(pistonAction);
    }

    private void startLeverAnimation() {
        if (leverAction != null) return;

        // Swings 57 degrees and back, 3 s each way, returning to the start angle before the stop
        // check.
        leverAction = Actions.forever(
                Actions.sequence(
                        Actions.rotateBy(57, 3, Interpolation.pow2),
                        Actions.rotateBy(-57, 3, Interpolation.pow2In),
                        Actions.run(() -> {
                            if (isAnimated()) return;
                            leverImage.removeAction(leverAction);
                            leverAction = null;
                        })
                )
        );

        leverImage.addAction(leverAction);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }

}
