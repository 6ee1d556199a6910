/*
 * Draws a three-layer engine whose centre button spins behind a back image, while a light-bulb
 * image on top blinks. getTexturesPaths() must give, in order, the button, the back and the bulbs.
 * startAnimations() starts both loops. Each loop checks isAnimated() at the end of its cycle, then
 * removes itself and clears its field, so the next startAnimations() can rebuild it.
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

abstract class Engine12Controller extends BaseEngineController {
    private Image centerButtonImage;
    private Image backImage;
    private Image lightBulbsImage;
    private Action lightBulbsAction;
    private Action spinningAction;

    public Engine12Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // Added first, so the back image draws over it.
        centerButtonImage = new Image(getAssetManager().get(getTexturesPaths()[0], Texture.class));
        centerButtonImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(centerButtonImage, 30, 30);
        centerButtonImage.setPosition(getWidth() / 2f, ScaleHelper.scale(20), Align.bottom);
        // Rotation pivots on the centre, so the spin keeps the button in place.
        centerButtonImage.setOrigin(Align.center);
        addActor(centerButtonImage);

        backImage = new Image(getAssetManager().get(getTexturesPaths()[1], Texture.class));
        backImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(backImage, 102, 66);
        backImage.setPosition(getWidth() / 2f, ScaleHelper.scale(0), Align.bottom);
        addActor(backImage);
        
        lightBulbsImage = new Image(getAssetManager().get(getTexturesPaths()[2], Texture.class));
        lightBulbsImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(lightBulbsImage, 32, 31);
        lightBulbsImage.setPosition(getWidth() / 2f, ScaleHelper.scale(20), Align.bottom);
        addActor(lightBulbsImage);
    }

    @Override
    protected void startAnimations() {
        startLightBulbsAnimation();
        startSpinningAnimation();
    }

    private void startLightBulbsAnimation() {
        // Non-null means the blink loop is live; returning here prevents a duplicate loop.
        if (lightBulbsAction != null) return;
        
        // A 0.2-second fade out and a 0.2-second fade in make a 0.4-second cycle. The stop check
        // runs after alpha is back at 1, so a stopped bulb image is left fully opaque.
        lightBulbsAction = Actions.forever(Actions.sequence(
                Actions.alpha(0f, 0.2f, Interpolation.pow2),
                Actions.alpha(1f, 0.2f, Interpolation.pow2),
                Actions.run(() -> {
                    if (isAnimated()) return;
                    lightBulbsImage.removeAction(lightBulbsAction);
                    lightBulbsAction = null;
                })
                ));
        lightBulbsImage.addAction(lightBulbsAction);
    }


    private void startSpinningAnimation() {
        // Same guard as the blink loop, keeping a single spin.
        if (spinningAction != null) return;
        
        // rotateBy(-360f, 1f) turns one full circle clockwise each second. The stop check comes
        // after a whole turn, so the button halts at its starting angle.
        spinningAction = Actions.forever(Actions.sequence(
                Actions.rotateBy(-360f, 1f),
                Actions.run(() -> {
                    if (isAnimated()) return;
                    centerButtonImage.removeAction(spinningAction);
                    spinningAction = null;
                })));
        centerButtonImage.addAction(spinningAction);
    }
}
