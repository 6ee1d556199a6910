/*
 * Builds a five-image engine sprite inside this controller and loops three of its parts: the body
 * bobs, the pipe stretches and the broom swings. createViews must run before startAnimations,
 * because each start method adds an action to an image that createViews made. Each loop keeps its
 * action in a field. The null check stops a second start from stacking a duplicate. The last step
 * of each cycle removes the action and clears the field once isAnimated() is false, so a later
 * startAnimations call can begin it again. Subclasses supply the texture paths.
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

abstract class Engine3Controller extends BaseEngineController {

    private Image backImage;
    private Action backAction;
    private Image pipeImage;
    private Action pipeAction;
    private Image broomImage;
    private Action broomAction;
    private Image element4Image;
    private Image arrowImage;
    private Action arrowAction;

    protected Engine3Controller (AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // Indices are fixed by role: 0 body, 1 pipe, 2 broom, 3 static front part, 4 arrow, so a
        // subclass array needs at least five entries. Actors added later draw on top of earlier
        // ones.
        String[] TEXTURES_PATHS = getTexturesPaths();
        backImage = new Image(getAssetManager().get(TEXTURES_PATHS[0], Texture.class));
        backImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(backImage, 102, 61);
        backImage.setPosition(getWidth() / 2, ScaleHelper.scale(6), Align.bottom);
        addActor(backImage);

        pipeImage = new Image(getAssetManager().get(TEXTURES_PATHS[1], Texture.class));
        pipeImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(pipeImage, 41, 57);
        ScaleHelper.setPosition(pipeImage, 16, 20);
        addActor(pipeImage);

        broomImage = new Image(getAssetManager().get(TEXTURES_PATHS[2], Texture.class));
        broomImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(broomImage, 40, 38);
        ScaleHelper.setPosition(broomImage, -22, -17);
        // The broom rotates about its top-right corner. Its negative position places it partly
        // below and left of the controller.
        broomImage.setOrigin(Align.topRight);
        addActor(broomImage);

        element4Image = new Image(getAssetManager().get(TEXTURES_PATHS[3], Texture.class));
        element4Image.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(element4Image, 87, 67);
        ScaleHelper.setPosition(element4Image, 13, 0);
        addActor(element4Image);

        arrowImage = new Image(getAssetManager().get(TEXTURES_PATHS[4], Texture.class));
        arrowImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(arrowImage, 16, 16);
        ScaleHelper.setPosition(arrowImage, 67, 7);
        // The pivot sits 55% across and 45% up the arrow, measured from the size that was just
        // set.
        arrowImage.setOrigin(arrowImage.getWidth() * 0.55f, arrowImage.getHeight() * 0.45f);
        addActor(arrowImage);
    }

    @Override
    protected void startAnimations() {
        startBackAnimation();
        startPipeAnimation();
        startBroomAnimation();
        startArrowAnimation();
    }

    private void startBackAnimation() {
        if (backAction != null) return;
        // One cycle moves down, then back up by the same amount, in 0.28 s in all, so stopping at
        // the end of a cycle leaves the body where it started.
        backAction = Actions.forever(Actions.sequence(
                Actions.moveBy(0, ScaleHelper.scale(-3), 0.14f, Interpolation.pow2),
                Actions.moveBy(0, ScaleHelper.scale(3), 0.14f, Interpolation.pow2),
                Actions.run(() -> {
                    if (isAnimated()) return;

                    backImage.removeAction(backAction);
                    backAction = null;
                })
        ));
        backImage.addAction(backAction);
    }

    private void startPipeAnimation() {
        if (pipeAction != null) return;
        // No origin is set, so the pipe stretches to 110% height from its bottom-left corner and
        // back, taking 0.8 s per cycle.
        pipeAction = Actions.forever(Actions.sequence(
                Actions.scaleTo(1, 1.1f, 0.4f, Interpolation.pow2),
                Actions.scaleTo(1, 1, 0.4f, Interpolation.pow2),
                Actions.run(() -> {
                    if (isAnimated()) return;

                    pipeImage.removeAction(pipeAction);
                    pipeAction = null;
                })
        ));
        pipeImage.addAction(pipeAction);
    }

    private void startBroomAnimation() {
        if (broomAction != null) return;
        // Swings 17 degrees and back, 0.26 s each way, so each cycle ends at the starting angle.
        broomAction = Actions.forever(Actions.sequence(
                Actions.rotateBy(17, 0.26f, Interpolation.pow2),
                Actions.rotateBy(-17, 0.26f, Interpolation.pow2),
                Actions.run(() -> {
                    if (isAnimated()) return;

                    broomImage.removeAction(broomAction);
                    broomAction = null;
                })
        ));
        broomImage.addAction(broomAction);
    }

    private void startArrowAnimation() {

    }
}
