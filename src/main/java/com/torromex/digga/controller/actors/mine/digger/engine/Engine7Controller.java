/*
 * Builds and animates a digger engine sprite from four textures: a body, two small wheels, the
 * element3 image and two big wheels. All of these sit in one root group, so a vertical jitter on
 * the group moves every part together while each wheel spins with its own action. createViews must
 * run before startAnimations, because startAnimations reads the image arrays that createViews
 * fills. Each looping action ends by checking isAnimated(); once that is false, the loop removes
 * itself at the end of its current cycle and clears its field, so a later start can build it
 * again.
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

abstract class Engine7Controller extends BaseEngineController {
    /**
     * These counts size the image and action arrays and bound the loops that read positions by the
     * same index, so each positions array needs at least this many entries.
     */
    private static final int SMALL_WHEELS_COUNT = 2;
    private static final int BIG_WHEELS_COUNT = 2;
    private static final Vector2[] SMALL_WHEELS_POSITIONS = new Vector2[]{
            new Vector2(20, 8),
            new Vector2(45, 8)
    };
    private static final Vector2[] BIG_WHEELS_POSITIONS = new Vector2[]{
            new Vector2(16, 44),
            new Vector2(66, 10)
    };

    private Image backImage;
    private Image element3Image;
    private Image[] smallWheelImages;
    private Image[] bigWheelImages;
    private Group root;
    private Action[] smallWheelsActions = new Action[SMALL_WHEELS_COUNT];
    private Action[] bigWheelsActions = new Action[BIG_WHEELS_COUNT];
    private Action jumpAction;

    protected Engine7Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // Parts go into this group rather than onto the controller, so the jump action on the
        // group carries all of them at once.
        root = new Group();
        root.setSize(getWidth(), getHeight());
        addActor(root);

        // Index 0 of the subclass texture list is the body, and AssetManager.get throws if that
        // texture was not loaded beforehand. Children draw in the order they are added, so the
        // body sits under every later part.
        backImage = new Image(getAssetManager().get(getTexturesPaths()[0], Texture.class));
        backImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(backImage, 102, 67);
        // Align.bottom anchors the image's bottom centre at this point, which centres the body
        // horizontally and rests it on the bottom edge.
        backImage.setPosition(getWidth() / 2, ScaleHelper.scale(0), Align.bottom);
        root.addActor(backImage);

        createSmallWheels();

        // It is added between the two wheel sets, so it draws over the small wheels and under the
        // big ones.
        element3Image = new Image(getAssetManager().get(getTexturesPaths()[2], Texture.class));
        element3Image.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(element3Image, 12, 12);
        element3Image.setPosition(getWidth() / 2, ScaleHelper.scale(30), Align.bottom);
        root.addActor(element3Image);

        createBigWheels();
    }

    private void createSmallWheels() {
        smallWheelImages = new Image[SMALL_WHEELS_COUNT];

        Texture texture = getAssetManager().get(getTexturesPaths()[1]);
        for (int i = 0; i < smallWheelImages.length; i++) {
            smallWheelImages[i] = new Image(texture);
            ScaleHelper.setSize(smallWheelImages[i], 11, 11);
            ScaleHelper.setPosition(smallWheelImages[i], SMALL_WHEELS_POSITIONS[i].x, SMALL_WHEELS_POSITIONS[i].y);
            // Rotation pivots on the origin; without a centred origin the wheel would swing around
            // its lower-left corner.
            smallWheelImages[i].setOrigin(Align.center);
            root.addActor(smallWheelImages[i]);
        }
    }

    private void createBigWheels() {
        bigWheelImages = new Image[BIG_WHEELS_COUNT];

        Texture texture = getAssetManager().get(getTexturesPaths()[3]);
        for (int i = 0; i < bigWheelImages.length; i++) {
            bigWheelImages[i] = new Image(texture);
            ScaleHelper.setSize(bigWheelImages[i], 17, 17);
            ScaleHelper.setPosition(bigWheelImages[i], BIG_WHEELS_POSITIONS[i].x, BIG_WHEELS_POSITIONS[i].y);
            bigWheelImages[i].setOrigin(Align.center);
            root.addActor(bigWheelImages[i]);
        }
    }

    @Override
    protected void startAnimations() {
        startJumpAnimation();
        startBigWheelsAnimations();
        startSmallWheelsAnimations();
    }

    private void startJumpAnimation() {
        // A non-null field means a loop is already running, and returning here stops repeated
        // start calls from stacking a second copy of it.
        if (jumpAction != null) {
            return;
        }

        // One cycle lasts 0.14 s: up 2 units in 0.07 s, then down 2 in 0.07 s. The net offset per
        // cycle is zero, so stopping at a cycle boundary leaves the group where it started.
        jumpAction = Actions.forever(Actions.sequence(
                Actions.moveBy(0, ScaleHelper.scale(2), 0.07f, Interpolation.pow2),
                Actions.moveBy(0, ScaleHelper.scale(-2), 0.07f, Interpolation.pow2),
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

    private void startBigWheelsAnimations() {
        for (int i = 0; i < bigWheelImages.length; i++) {
            startBigWheelAnimation(i);
        }
    }

    private void startBigWheelAnimation(final int index) {
        if (bigWheelsActions[index] != null) {
            return;
        }

        // One full turn per second, which is 360 degrees a second; stopping only after a whole
        // turn leaves the wheel at its starting angle.
        bigWheelsActions[index] = Actions.forever(Actions.sequence(
                Actions.rotateBy(360, 1.0f),
                Actions.run(() -> {
                    if (isAnimated()) {
                        return;
                    }

                    bigWheelImages[index].removeAction(bigWheelsActions[index]);
                    bigWheelsActions[index] = null;
                })
        ));
        bigWheelImages[index].addAction(bigWheelsActions[index]);
    }

    private void startSmallWheelsAnimations() {
        for (int i = 0; i < smallWheelImages.length; i++) {
            startSmallWheelAnimation(i);
        }
    }

    private void startSmallWheelAnimation(final int index) {
        if (smallWheelsActions[index] != null) {
            return;
        }

        // A turn every 0.4 s is 900 degrees a second, two and a half times the big wheels' speed.
        smallWheelsActions[index] = Actions.forever(Actions.sequence(
                Actions.rotateBy(360, 0.4f),
                Actions.run(() -> {
                    if (isAnimated()) {
                        return;
                    }

                    smallWheelImages[index].removeAction(smallWheelsActions[index]);
                    smallWheelsActions[index] = null;
                })
        ));
        smallWheelImages[index].addAction(smallWheelsActions[index]);
    }
}
