/*
 * Builds a digger engine sprite from six textures: three pistons, a body, a big wheel, the
 * element4 image and two small wheels that each use their own texture. Everything sits in a root
 * group that jitters up and down while the wheels spin, and at a fixed interval a randomly chosen
 * piston shoots up and falls back. createViews must run before startAnimations. Within
 * createViews, the root must exist before createPistons, which sizes its group from it. Each
 * looping action checks isAnimated() at the end of a cycle and, once that is false, removes itself
 * and clears its field so a later start can recreate it.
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

abstract class Engine9Controller extends BaseEngineController {
    private static final Vector2[] PISTONS_POSITIONS = new Vector2[]{
            new Vector2(46, 45),
            new Vector2(32, 45),
            new Vector2(18, 45)
    };
    private static final Vector2[] SMALL_WHEELS_POSITIONS = new Vector2[]{
            new Vector2(16, 23),
            new Vector2(43, 23)
    };
    /**
     * Texture-list indexes for the small wheels, matched to SMALL_WHEELS_POSITIONS by position:
     * wheel 0 uses texture 4 and wheel 1 uses texture 5.
     */
    private static final int[] SMALL_WHEELS_TEXTURE_INDEXES = new int[]{4, 5};

    private Group root;
    private Image backImage;
    private Image element4Image;
    private Group pistonGroup;
    private Image[] pistonImages;
    private Image bigWheelImage;
    private Image[] smallWheelsImages;
    private Action[] smallWheelsActions = new Action[SMALL_WHEELS_POSITIONS.length];
    private Action pistonAction;
    private Action bigWheelAction;
    private Action jumpAction;

    protected Engine9Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        root = new Group();
        root.setSize(getWidth(), getHeight());
        addActor(root);

        // Pistons are added to the root first, so the body drawn afterwards covers their lower
        // part.
        createPistons();

        backImage = new Image(getAssetManager().get(getTexturesPaths()[1], Texture.class));
        backImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(backImage, 100, 83);
        backImage.setPosition(getWidth() / 2, ScaleHelper.scale(0), Align.bottom);
        root.addActor(backImage);

        bigWheelImage = new Image(getAssetManager().get(getTexturesPaths()[2], Texture.class));
        bigWheelImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(bigWheelImage, 19, 19);
        ScaleHelper.setPosition(bigWheelImage, 27, 21);
        bigWheelImage.setOrigin(Align.center);
        root.addActor(bigWheelImage);

        element4Image = new Image(getAssetManager().get(getTexturesPaths()[3], Texture.class));
        element4Image.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(element4Image, 30, 10);
        ScaleHelper.setPosition(element4Image, 21, 25);
        root.addActor(element4Image);

        createSmallWheels();
    }

    private void createPistons() {
        pistonGroup = new Group();
        pistonGroup.setSize(root.getWidth(), root.getHeight());
        root.addActor(pistonGroup);

        pistonImages = new Image[PISTONS_POSITIONS.length];

        // Index 0 of the texture list is the piston, shared by all three images.
        Texture pistonTexture = getAssetManager().get(getTexturesPaths()[0]);
        for (int i = 0; i < pistonImages.length; i++) {
            pistonImages[i] = new Image(pistonTexture);
            ScaleHelper.setSize(pistonImages[i], 8, 27);
            ScaleHelper.setPosition(pistonImages[i], PISTONS_POSITIONS[i].x, PISTONS_POSITIONS[i].y);
            pistonGroup.addActor(pistonImages[i]);
        }
    }

    private void createSmallWheels() {
        smallWheelsImages = new Image[SMALL_WHEELS_POSITIONS.length];

        for (int i = 0; i < smallWheelsImages.length; i++) {
            smallWheelsImages[i] = new Image(getAssetManager().get(getTexturesPaths()[SMALL_WHEELS_TEXTURE_INDEXES[i]], Texture.class));
            ScaleHelper.setSize(smallWheelsImages[i], 14, 14);
            ScaleHelper.setPosition(smallWheelsImages[i], SMALL_WHEELS_POSITIONS[i].x, SMALL_WHEELS_POSITIONS[i].y);
            smallWheelsImages[i].setOrigin(Align.center);
            root.addActor(smallWheelsImages[i]);
        }
    }

    @Override
    protected void startAnimations() {
        startBigWheelAnimation();
        startJumpAnimation();
        startSmallWheelsAnimations();
        startPistonsAnimations();
    }

    private void startBigWheelAnimation() {
        if (bigWheelAction != null) {
            return;
        }

        // The negative angle turns this wheel the opposite way from the small wheels, at one turn
        // per second.
        bigWheelAction = Actions.forever(Actions.sequence(
                Actions.rotateBy(-360, 1),
                Actions.run(() -> {
                    if (isAnimated()) {
                        return;
                    }

                    bigWheelImage.removeAction(bigWheelAction);
                    bigWheelAction = null;
                })
        ));
        bigWheelImage.addAction(bigWheelAction);
    }

    private void startJumpAnimation() {
        if (jumpAction != null) {
            return;
        }

        // The same 0.14 s, two-unit up-and-down with zero net offset as a pure move, but the
        // bounce curve gives each half a rebounding motion instead of a smooth ease.
        jumpAction = Actions.forever(Actions.sequence(
                Actions.moveBy(0, ScaleHelper.scale(2), 0.07f, Interpolation.bounce),
                Actions.moveBy(0, ScaleHelper.scale(-2), 0.07f, Interpolation.bounce),
                Actions.run(() -> {
                    if (isAnimated()) {
                        return;
                    }

                    root.removeAction(jumpAction);
                    jumpAction = null;
                })
        ));
        root.addAction(jumpAction);
    }

    private void startSmallWheelsAnimations() {
        for (int i = 0; i < smallWheelsImages.length; i++) {
            startSmallWheelAnimation(i);
        }
    }

    private void startSmallWheelAnimation(final int index) {
        if (smallWheelsActions[index] != null) {
            return;
        }

        smallWheelsActions[index] = Actions.forever(Actions.sequence(
                Actions.rotateBy(360, 0.6f),
                Actions.run(() -> {
                    if (isAnimated()) {
                        return;
                    }

                    smallWheelsImages[index].removeAction(smallWheelsActions[index]);
                    smallWheelsActions[index] = null;
                })
        ));
        smallWheelsImages[index].addAction(smallWheelsActions[index]);
    }

    private void startPistonsAnimations() {
        if (pistonAction != null) {
            return;
        }

        // Each cycle waits 0.3 s, tries to launch a piston, then checks whether the loop should
        // end. Because of this order, the final pass launches nothing: animateRandomPiston has
        // already seen isAnimated() return false.
        pistonAction = Actions.forever(Actions.sequence(
                Actions.delay(0.3f),
                Actions.run(this::animateRandomPiston),
                Actions.run(() -> {
                    if (isAnimated()) {
                        return;
                    }

                    pistonGroup.removeAction(pistonAction);
                    pistonAction = null;
                })
        ));
        pistonGroup.addAction(pistonAction);
    }

    private void animateRandomPiston() {
        // New launches stop as soon as animation is switched off, but a piston already in motion
        // still finishes its move.
        if (!isAnimated()) {
            return;
        }

        // MathUtils.random(int) includes its upper bound, so with three pistons this picks 0, 1 or
        // 2 evenly.
        Image pistonImage = pistonImages[MathUtils.random(pistonImages.length - 1)];
        // The repeating driver lives on pistonGroup, so hasActions sees only this piston's own
        // move. A piston that is still moving is skipped for this tick instead of getting a second
        // move that would shift its rest position.
        if (!pistonImage.hasActions()) {
            // One launch takes 0.54 s (0.14 s up, 0.4 s down), longer than the 0.3 s tick, so two
            // pistons can be moving at once. Rising 20 units from y 45 lifts a piston's top edge
            // from 72 to 92 in these unscaled units.
            pistonImage.addAction(Actions.sequence(
                    Actions.moveBy(0, ScaleHelper.scale(20), 0.14f, Interpolation.pow2),
                    Actions.moveBy(0, ScaleHelper.scale(-20), 0.4f, Interpolation.pow2)
            ));
        }
    }
}
