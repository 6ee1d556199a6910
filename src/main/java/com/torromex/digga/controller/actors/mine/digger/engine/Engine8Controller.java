/*
 * Builds a digger engine sprite from three textures: a body, two wheels and one bulb texture
 * shared by two lights. It animates the sprite by spinning the wheels and flickering the lights at
 * random. Parts are added straight onto the controller, so nothing moves the sprite as a whole.
 * createViews must run before startAnimations, which reads the arrays and group that createViews
 * creates. Each loop checks isAnimated() at the end of a cycle and, once that is false, removes
 * itself and clears its field so a later start can run it again.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

abstract class Engine8Controller extends BaseEngineController {
    private static final Vector2[] WHEELS_POSITIONS = new Vector2[]{
            new Vector2(28, 11),
            new Vector2(61, 11)
    };

    private Image backImage;
    private Image[] wheelsImages;
    private Image leftLightBulbImage;
    private Image rightLightBulbImage;
    private Group bulbsGroup;
    /**
     * Sized from the positions array, so adding a wheel position also adds its action slot.
     */
    private Action[] wheelsActions = new Action[WHEELS_POSITIONS.length];
    private Action bulbsAction;

    protected Engine8Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        backImage = new Image(getAssetManager().get(getTexturesPaths()[0], Texture.class));
        backImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(backImage, 102, 75);
        backImage.setPosition(getWidth() / 2, ScaleHelper.scale(0), Align.bottom);
        addActor(backImage);

        createWheels();

        // The bulbs get their own group to carry the flicker loop, and it is added after the
        // wheels so the lights draw above them.
        bulbsGroup = new Group();
        bulbsGroup.setSize(getWidth(), getHeight());
        addActor(bulbsGroup);

        leftLightBulbImage = new Image(getAssetManager().get(getTexturesPaths()[2], Texture.class));
        leftLightBulbImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(leftLightBulbImage, 9, 9);
        ScaleHelper.setPosition(leftLightBulbImage, 40, 65);
        bulbsGroup.addActor(leftLightBulbImage);

        rightLightBulbImage = new Image(getAssetManager().get(getTexturesPaths()[2], Texture.class));
        rightLightBulbImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(rightLightBulbImage, 9, 9);
        ScaleHelper.setPosition(rightLightBulbImage, 52, 65);
        bulbsGroup.addActor(rightLightBulbImage);
    }

    private void createWheels() {
        wheelsImages = new Image[WHEELS_POSITIONS.length];

        Texture texture = getAssetManager().get(getTexturesPaths()[1]);
        for (int i = 0; i < wheelsImages.length; i++) {
            wheelsImages[i] = new Image(texture);
            ScaleHelper.setSize(wheelsImages[i], 13, 13);
            ScaleHelper.setPosition(wheelsImages[i], WHEELS_POSITIONS[i].x, WHEELS_POSITIONS[i].y);
            wheelsImages[i].setOrigin(Align.center);
            addActor(wheelsImages[i]);
        }
    }

    @Override
    protected void startAnimations() {
        startWheelsAnimations();
        startLightBulbsAnimation();
    }

    private void startWheelsAnimations() {
        for (int i = 0; i < wheelsImages.length; i++) {
            startWheelAnimation(i);
        }
    }

    private void startWheelAnimation(final int index) {
        if (wheelsActions[index] != null) {
            return;
        }

        // One turn every 0.6 s, which is 600 degrees a second; the wheel stops only after
        // completing a turn, back at its starting angle.
        wheelsActions[index] = Actions.forever(Actions.sequence(
                Actions.rotateBy(360, 0.6f),
                Actions.run(() -> {
                    if (isAnimated()) {
                        return;
                    }

                    wheelsImages[index].removeAction(wheelsActions[index]);
                    wheelsActions[index] = null;
                })
        ));
        wheelsImages[index].addAction(wheelsActions[index]);
    }

    private void startLightBulbsAnimation() {
        if (bulbsAction != null) {
            return;
        }

        // Every 0.3 s the bulbs are re-rolled, and that same call decides whether the loop ends.
        bulbsAction = Actions.forever(Actions.sequence(
                Actions.delay(0.3f),
                Actions.run(this::animateLightBulbs)
        ));
        bulbsGroup.addAction(bulbsAction);
    }

    private void animateLightBulbs() {
        // Each bulb is shown with probability one half, independently of the other, so both lit,
        // both dark and each single bulb each come up a quarter of the time.
        leftLightBulbImage.setVisible(MathUtils.randomBoolean());
        rightLightBulbImage.setVisible(MathUtils.randomBoolean());

        // Visibility is re-rolled before this check, so after stopping the lights keep whatever
        // the last roll gave, which can leave both hidden.
        if (isAnimated()) {
            return;
        }

        bulbsGroup.removeAction(bulbsAction);
        bulbsAction = null;
    }
}
