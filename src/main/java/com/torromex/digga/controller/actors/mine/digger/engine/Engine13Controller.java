/*
 * Draws an engine with a row of pistons between a back and a foreground image, and bounces one
 * randomly chosen piston every 0.3 seconds while the engine is animated. Subclasses give the
 * textures (slot 0 back, 1 piston, 2 foreground) and the piston positions, whose count sets how
 * many pistons exist. A single forever loop on pistonGroup drives the pistons. It removes itself
 * once isAnimated() is false, and pistonAction being null lets startAnimations() build a fresh
 * loop.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

abstract class Engine13Controller extends BaseEngineController {
    private Image backImage;
    private Image[] pistonImages;
    private Group pistonGroup;
    private Action pistonAction;
    private Image foregroundImage;

    protected Engine13Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        backImage = new Image(getAssetManager().get(getTexturesPaths()[0], Texture.class));
        backImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(backImage, 100, 83);
        backImage.setPosition(getWidth() / 2f, ScaleHelper.scale(0), Align.bottom);
        addActor(backImage);

        // Pistons are added between the back and the foreground, so the foreground draws over them
        // where they overlap.
        createPistonViews();

        foregroundImage = new Image(getAssetManager().get(getTexturesPaths()[2], Texture.class));
        foregroundImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(foregroundImage, 92, 62);
        foregroundImage.setPosition(getWidth() / 2f, ScaleHelper.scale(-5), Align.bottom);
        addActor(foregroundImage);
    }

    private void createPistonViews() {
        pistonGroup = new Group();
        // Spans the whole controller, so the piston positions are laid out across its full area.
        pistonGroup.setSize(getWidth(), getHeight());
        addActor(pistonGroup);

        pistonImages = new Image[getPistonPositions().length];

        Texture texture = getAssetManager().get(getTexturesPaths()[1]);

        for (int i = 0; i < pistonImages.length; i++) {
            pistonImages[i] = new Image(texture);
            ScaleHelper.setSize(pistonImages[i], 20, 56);
            ScaleHelper.setPosition(pistonImages[i], getPistonPositions()[i].x, getPistonPositions()[i].y);
            pistonGroup.addActor(pistonImages[i]);
        }
    }

    @Override
    protected void startAnimations() {
        startPistonsAnimations();
    }
    
    private void startPistonsAnimations() {
        // Guard so that repeated startAnimations() calls keep only one loop.
        if (pistonAction != null) return;
            
        Action action = Actions.sequence(
                Actions.delay(0.3f),
                Actions.run(this::animateRandomPiston),
                Actions.run(() -> {
                    if (isAnimated()) return;
                    pistonGroup.removeAction(pistonAction);
                    pistonAction = null;
                }));

        pistonAction = Actions.forever(action);
        pistonGroup.addAction(pistonAction);
    }

    private void animateRandomPiston() {
        // Skips the bounce on the tick where animation has just been turned off; the next run step
        // in the same sequence then removes the loop.
        if (!isAnimated()) return;

        // The random pick is inclusive, so any index from 0 to length minus 1 can come up.
        Image pistonImage = pistonImages[(int) MathUtils.random(pistonImages.length - 1)];
        // Skip a piston that is still moving
        if (!pistonImage.hasActions()) {
            // A bounce is 0.14 s up 20 scaled units and 0.4 s back, 0.54 s in all, longer than the
            // 0.3 s tick. Example: a piston picked at 0.3 s is busy until 0.84 s, so picking it
            // again at 0.6 s does nothing. Net travel is zero, and a bounce already under way
            // still finishes after the loop stops.
            pistonImage.addAction(Actions.sequence(
                Actions.moveBy(0, ScaleHelper.scale(20), 0.14f, Interpolation.pow2),
                Actions.moveBy(0, ScaleHelper.scale(-20), 0.4f, Interpolation.pow2)));
        }
    }

    /**
     * Unscaled position of each piston; the array length is the piston count.
     */
    protected abstract Vector2[] getPistonPositions();
}
