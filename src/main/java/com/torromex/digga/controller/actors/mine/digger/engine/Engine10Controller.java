/*
 * Shared layout and animations for an engine family whose subclasses differ only in their texture
 * files. createViews reads four paths by index: back image, wheel, light bulb and spark. It places
 * the back image at the bottom centre, adds four wheels and a bulb, and puts a hidden spark inside
 * its own group. startAnimations starts three independent looping actions. Each loop checks
 * isAnimated at the end of a cycle, and once it is false the loop removes itself and clears its
 * field so a later start can create it again.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

abstract class Engine10Controller extends BaseEngineController {

    //===============================================
    // Constants
    //===============================================

    private static final Vector2[] WHEELS_POSITIONS = new Vector2[] {
            new Vector2(49, 49),
            new Vector2(33, 43),
            new Vector2(26, 48),
            new Vector2(64, 43),
    };

    //===============================================
    // Fields
    //===============================================

    private Image backImage;
    /**
     * Built in createViews, which the base constructor calls. These fields have no initializers,
     * so nothing overwrites them after super returns.
     */
    private Image[] wheelsImages;
    private Image lightBulbImage;
    private Image sparkImage;
    private Group sparkGroup;

    private Action lightBulbAction;
    /**
     * This initializer runs after super returns, that is after createViews, which is fine because
     * only the start methods use it. There is one slot per wheel, and a slot is null while that
     * wheel is not spinning.
     */
    private Action[] wheelsActions = new Action[WHEELS_POSITIONS.length];
    private Action sparkAction;

    //===============================================
    // Constructors
    //===============================================

    protected Engine10Controller(AssetManager assetManager) {
        super(assetManager);
    }

    //===============================================
    // Override
    //===============================================

    @Override
    protected void createViews() {
        backImage = new Image(getAssetManager().get(getTexturesPaths()[0], Texture.class));
        backImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(backImage, 102, 66);
        // Centred horizontally on the group width set by the base constructor, with its bottom
        // edge at the bottom of the group.
        backImage.setPosition(this.getWidth() / 2.0f, ScaleHelper.scale(0), Align.bottom);
        addActor(backImage);

        createWheels();

        lightBulbImage = new Image(getAssetManager().get(getTexturesPaths()[2], Texture.class));
        lightBulbImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(lightBulbImage, 11, 11);
        ScaleHelper.setPosition(lightBulbImage, 61, 6);
        addActor(lightBulbImage);

        // Создаем Spark
        sparkGroup = new Group();
        ScaleHelper.setSize(sparkGroup, 37, 23);
        ScaleHelper.setPosition(sparkGroup, -9, 14);

        addActor(sparkGroup);

        sparkImage = new Image(getAssetManager().get(getTexturesPaths()[3], Texture.class));
        sparkImage.setSize(sparkGroup.getWidth(), sparkGroup.getHeight());
        // A centre origin makes the -30 degree tilt and the later 180 degree flips turn the spark
        // about its middle. The spark starts fully transparent, so it shows only while its
        // animation runs.
        sparkImage.setOrigin(Align.center);
        sparkImage.setRotation(-30);
        sparkImage.getColor().a = 0;
        sparkGroup.addActor(sparkImage);
    }

    private void createWheels() {
        wheelsImages = new Image[WHEELS_POSITIONS.length];
        // One wheel texture is shared by all four wheel images.
        Texture texture = getAssetManager().get(getTexturesPaths()[1]);
        for (int i = 0; i < WHEELS_POSITIONS.length; i++) {
            wheelsImages[i] = new Image(texture);
            ScaleHelper.setSize(wheelsImages[i], 7, 7);
            ScaleHelper.setPosition(wheelsImages[i], WHEELS_POSITIONS[i].x, WHEELS_POSITIONS[i].y);
            // A centre origin lets rotateBy spin each wheel in place.
            wheelsImages[i].setOrigin(Align.center);
            addActor(wheelsImages[i]);
        }
    }

    @Override
    protected void startAnimations() {
        startLightBulbAnimation();
        startWheelsAnimations();
        startSparkAnimation();
    }

    private void startLightBulbAnimation() {
        // A non-null action means a loop is still running, e.g. after setAnimated(false) and then
        // true within one blink. In that case the running loop keeps going and no second loop is
        // added.
        if (null != lightBulbAction) { return; }

        lightBulbAction = Actions.forever(
                Actions.sequence(
                        Actions.alpha(0.01f, 0.2f, Interpolation.pow2),
                        Actions.alpha(1, 0.2f, Interpolation.pow2),
                        Actions.run(() -> {
                            // Checked only after a full fade-out and fade-in lasting 0.4 s, so a
                            // stopped bulb is left at full alpha.
                            if (isAnimated()) { return; }
                            lightBulbImage.removeAction(lightBulbAction);
                            lightBulbAction = null;
                        })
                )
        );
        lightBulbImage.addAction(lightBulbAction);
    }

    private void startWheelsAnimations() {
        for (int i = 0; i < wheelsImages.length; i++) {
            startWheelAnimation(i);
        }
    }

    private void startWheelAnimation(int index) {
        if (null != wheelsActions[index]) { return; }

        wheelsActions[index] = Actions.forever(
                Actions.sequence(
                        Actions.rotateBy(360, 0.6f),
                        Actions.run(() -> {
                            // Rotation grows by 360 degrees in each 0.6 s cycle, so a wheel stops
                            // on a whole turn and looks as it did at the start.
                            if (isAnimated()) { return; }
                            wheelsImages[index].removeAction(wheelsActions[index]);
                            wheelsActions[index] = null;
                        })
                )
        );

        wheelsImages[index].addAction(wheelsActions[index]);
    }

    private void startSparkAnimation() {
        if (null != sparkAction) { return; }

        // One cycle lasts about 1.67 s: a 1 s delay, a 0.2 s fade-in while moving, eight flip or
        // move steps of 0.04 s each, then a 0.15 s fade-out while moving. Positions are in
        // sparkGroup's coordinates.
        sparkAction = Actions.forever(
                Actions.sequence(
                        Actions.delay(1),

                        Actions.parallel(
                                Actions.alpha(1.0f, 0.2f),
                                Actions.moveTo(ScaleHelper.scale(27), ScaleHelper.scale(17), 0.2f, Interpolation.pow2)
                        ),

                        Actions.rotateBy(180, 0.04f, Interpolation.pow2),
                        Actions.moveTo(ScaleHelper.scale(27), ScaleHelper.scale(8), 0.04f, Interpolation.pow2),
                        Actions.rotateTo(-30, 0.04f, Interpolation.pow2),
                        Actions.moveTo(ScaleHelper.scale(42), ScaleHelper.scale(17), 0.04f, Interpolation.pow2),

                        Actions.rotateBy(180, 0.04f, Interpolation.pow2),
                        Actions.moveTo(ScaleHelper.scale(42), ScaleHelper.scale(8), 0.04f, Interpolation.pow2),
                        Actions.rotateTo(-30, 0.04f, Interpolation.pow2),
                        Actions.moveTo(ScaleHelper.scale(60), ScaleHelper.scale(19), 0.04f, Interpolation.pow2),

                        Actions.parallel(
                                Actions.alpha(0.0f, 0.15f),
                                Actions.moveTo(ScaleHelper.scale(80), ScaleHelper.scale(32), 0.15f, Interpolation.pow2)
                        ),

                        Actions.run(() -> {
                            // The pose is reset before the isAnimated check. A stopped spark is
                            // therefore left at its start position and tilt, and stays transparent
                            // from the final fade.
                            sparkImage.setPosition(0, 0);
                            sparkImage.setRotation(-30);
                            if (isAnimated()) { return; }
                            sparkImage.removeAction(sparkAction);
                            sparkAction = null;
                        })
                )
        );

        sparkImage.addAction(sparkAction);
    }

}
