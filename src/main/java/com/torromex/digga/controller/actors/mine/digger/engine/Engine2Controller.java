/*
 * Builds one engine from six images and loops four of them while the engine is animated. Five
 * textures are used, and the wheel texture serves both wheels. createViews adds the images in a
 * fixed order, which also sets the drawing order. Each loop is held in a field, so repeated
 * startAnimations calls never stack loops on the same image. At the end of each cycle a loop
 * checks isAnimated(), and if it is false the loop removes itself and clears its field so the next
 * startAnimations call can rebuild it.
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

public class Engine2Controller extends BaseEngineController {

    /**
     * createViews reads this array by index, so its order matters: index 2 is used for both
     * wheels.
     */
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_2/en2_el1.png",
            "sprites/digger/engine/engine_2/en2_el2.png",
            "sprites/digger/engine/engine_2/en2_el3.png",
            "sprites/digger/engine/engine_2/en2_el4.png",
            "sprites/digger/engine/engine_2/en2_el5.png",
    };

    private Image element1Image;
    private Image pipeImage;
    private Image wheel1Image;
    private Image wheel2Image;
    private Image element4Image;
    private Image lightBulbImage;

    /**
     * A non-null field means that loop is running. Each loop sets its own field back to null when
     * it stops.
     */
    private Action lightBulbAction;
    private Action pipeAction;
    private Action wheel1Action;
    private Action wheel2Action;

    public Engine2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // AssetManager.get requires the texture to be loaded already and throws if it is not.
        element1Image = new Image(getAssetManager().get(TEXTURES_PATHS[0], Texture.class));
        element1Image.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(element1Image, 102, 60);
        element1Image.setPosition(getWidth() / 2, ScaleHelper.scale(6), Align.bottom);
        addActor(element1Image);

        pipeImage = new Image(getAssetManager().get(TEXTURES_PATHS[1], Texture.class));
        pipeImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(pipeImage, 32, 73);
        pipeImage.setPosition(getWidth() / 2, ScaleHelper.scale(6), Align.bottom);
        // A bottom origin makes the y-scale pulse stretch the pipe upward from its base.
        pipeImage.setOrigin(Align.bottom);
        addActor(pipeImage);

        wheel1Image = new Image(getAssetManager().get(TEXTURES_PATHS[2], Texture.class));
        wheel1Image.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(wheel1Image, 36, 36);
        ScaleHelper.setPosition(wheel1Image, 13, 14);
        wheel1Image.setOrigin(Align.center);
        addActor(wheel1Image);

        wheel2Image = new Image(getAssetManager().get(TEXTURES_PATHS[2], Texture.class));
        wheel2Image.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(wheel2Image, 36, 36);
        // Mirrors wheel 1: its bottom-right corner sits 13 units in from the right edge at the
        // same height of 14.
        wheel2Image.setPosition(getWidth() - ScaleHelper.scale(13), ScaleHelper.scale(14), Align.bottomRight);
        wheel2Image.setOrigin(Align.center);
        addActor(wheel2Image);

        // Added after the wheels, so it is drawn over them.
        element4Image = new Image(getAssetManager().get(TEXTURES_PATHS[3], Texture.class));
        element4Image.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(element4Image, 70, 41);
        element4Image.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(element4Image);

        // Added last, so the light bulb is drawn above every other part.
        lightBulbImage = new Image(getAssetManager().get(TEXTURES_PATHS[4], Texture.class));
        lightBulbImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(lightBulbImage, 6, 6);
        ScaleHelper.setPosition(lightBulbImage, 60, 12);
        addActor(lightBulbImage);
    }

    @Override
    protected void startAnimations() {
        startPipeAnimation();
        startWheel1Animation();
        startWheel2Animation();
        startLightBulbAnimation();
    }

    private void startPipeAnimation() {
        // Only the field is checked here, unlike the disc in Engine27Controller, which also checks
        // hasActions.
        if (pipeAction != null) {
            return;
        }

        // Pulses the pipe to 1.1 times its height and back over 0.4 s. The stop check follows the
        // return to scale 1, so the pipe stops at normal size.
        pipeAction = Actions.forever(
                Actions.sequence(
                        Actions.scaleTo(1, 1.1f, 0.2f, Interpolation.pow2),
                        Actions.scaleTo(1, 1, 0.2f, Interpolation.pow2),
                        Actions.run(() -> {
                            if (isAnimated()) {
                                return;
                            }

                            pipeImage.removeAction(pipeAction);
                            pipeAction = null;
                        })
                )
        );

        pipeImage.addAction(pipeAction);
    }

    private void startWheel1Animation() {
        if (wheel1Action != null) {
            return;
        }

        // Turns a fifth of a turn (72°) per second. Because the check runs after every step, the
        // wheel can stop at 72°, 144° and so on rather than at 0°.
        wheel1Action = Actions.forever(
                Actions.sequence(
                        Actions.rotateBy(360 / 5f, 1),
                        Actions.run(() -> {
                            if (isAnimated()) {
                                return;
                            }

                            wheel1Image.removeAction(wheel1Action);
                            wheel1Action = null;
                        })
                )
        );

        wheel1Image.addAction(wheel1Action);
    }

    private void startWheel2Animation() {
        if (wheel2Action != null) {
            return;
        }

        // Turns a full circle each second, five times wheel 1's rate, so this wheel stops at its
        // starting angle.
        wheel2Action = Actions.forever(
                Actions.sequence(
                        Actions.rotateBy(360, 1),
                        Actions.run(() -> {
                            if (isAnimated()) {
                                return;
                            }

                            wheel2Image.removeAction(wheel2Action);
                            wheel2Action = null;
                        })
                )
        );

        wheel2Image.addAction(wheel2Action);
    }

    private void startLightBulbAnimation() {
        if (lightBulbAction != null) {
            return;
        }

        // Fades the bulb almost out (alpha 0.01) and back within 0.4 s. Stopping only after the
        // fade-in leaves the bulb fully opaque.
        lightBulbAction = Actions.forever(
                Actions.sequence(
                        Actions.alpha(0.01f, 0.2f, Interpolation.pow2),
                        Actions.alpha(1, 0.2f, Interpolation.pow2),
                        Actions.run(() -> {
                            if (isAnimated()) {
                                return;
                            }

                            lightBulbImage.removeAction(lightBulbAction);
                            lightBulbAction = null;
                        })
                )
        );

        lightBulbImage.addAction(lightBulbAction);
    }

    @Override
    protected String[] getTexturesPaths() {
        // Returns the same array that createViews reads directly.
        return TEXTURES_PATHS;
    }

}
