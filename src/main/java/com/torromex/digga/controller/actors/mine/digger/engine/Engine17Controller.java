/*
 * Builds and animates a layered engine sprite. A subclass supplies the texture paths, the texture
 * index for each part (a negative index leaves that part out), and the positions and counts of the
 * parts. createViews adds the parts in a fixed order, so the back image is drawn lowest and any
 * switches are drawn on top. startAnimations gives each part an endless loop. At the end of each
 * cycle the loop checks isAnimated() and clears itself when that is false, so the part stops at
 * its starting pose. Calling startAnimations again skips any part that still has actions.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.common.ScaleHelper;

abstract class Engine17Controller extends BaseEngineController {
    /**
     * Filled only by a subclass's createSwitches. Vertical switches bob along y and horizontal
     * ones along x, 4 scaled units each way.
     */
    protected Array<Image> verticalSwitches;
    protected Array<Image> horizontalSwitches;
    /**
     * Big wheels, which turn a full 360 degrees per cycle.
     */
    protected Array<Image> rotatingDiscs;
    /**
     * Small wheels of both shades, which swing back and forth through 180 degrees instead of
     * turning fully.
     */
    protected Array<Image> halfRotatingDiscs;
    /**
     * Stays null when the subclass's index for this part is negative; animateCap relies on that
     * null check.
     */
    private Image backImage;
    private Image cap;

    protected Engine17Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // The arrays are rebuilt on every createViews call, and they already exist when
        // createSwitches runs at the end.
        horizontalSwitches = new Array<Image>();
        verticalSwitches = new Array<Image>();
        rotatingDiscs = new Array<>();
        halfRotatingDiscs = new Array<>();
        if (isBackImageExists()) {
            // The index selects an entry of getTexturesPaths(), and that texture must already be
            // loaded in the AssetManager.
            backImage = new Image(getAssetManager().get(getTexturesPaths()[getBackTextureIndex()], Texture.class));
            backImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(backImage, 120.0f, 103.0f);
            // X is measured from the actor's horizontal centre and y from its bottom, so the width
            // must be set before createViews runs.
            backImage.setPosition(getWidth() / 2, 0.0f, Align.bottom);
            addActor(backImage);
        }
        if (isCapImageExists()) {
            cap = new Image(getAssetManager().get(getTexturesPaths()[getCapTextureIndex()], Texture.class));
            cap.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(cap, 67.0f, 35.5f);
            // The cap's bottom edge sits 65.5 unscaled units above the actor's bottom, centred
            // horizontally.
            cap.setPosition(getWidth() / 2, ScaleHelper.scale(65.5f), Align.bottom);
            addActor(cap);
        }
        if (isBigWheelImageExists()) {
            for (int i = 0; i < getBigWheelQuantity(); i++) {
                Image image = new Image(getAssetManager().get(getTexturesPaths()[getBigWheelTextureIndex()], Texture.class));
                image.setTouchable(Touchable.disabled);
                ScaleHelper.setSize(image, 18, 18);
                // Offsets are unscaled units from the bottom centre; for example, the offset (0,
                // 17) places the wheel's centre at getWidth()/2 and scale(17).
                image.setPosition(getWidth() / 2 + ScaleHelper.scale(getBigWheelPosition(i).x), ScaleHelper.scale(getBigWheelPosition(i).y), Align.center);
                // Centring the origin makes later rotateBy actions spin the wheel in place rather
                // than around its corner.
                image.setOrigin(Align.center);
                rotatingDiscs.add(image);
                addActor(image);
            }
        }
        if (isSmallDarkWheelImageExists()) {
            for (int i = 0; i < getSmallDarkWheelQuantity(); i++) {
                Image image = new Image(getAssetManager().get(getTexturesPaths()[getSmallDarkWheelTextureIndex()], Texture.class));
                image.setTouchable(Touchable.disabled);
                ScaleHelper.setSize(image, 9, 9);
                image.setPosition(getWidth() / 2 + ScaleHelper.scale(getSmallDarkWheelPosition(i).x), ScaleHelper.scale(getSmallDarkWheelPosition(i).y), Align.center);
                image.setOrigin(Align.center);
                // Starting at 90 degrees, the animation's -180/+180 swing sweeps between 90 and
                // -90 and returns to 90.
                image.rotateBy(90.0f);
                halfRotatingDiscs.add(image);
                addActor(image);
            }
        }
        if (isSmallLightWheelImageExists()) {
            for (int i = 0; i < getSmallDarkWheelQuantity(); i++) {
                Image image = new Image(getAssetManager().get(getTexturesPaths()[getSmallLightWheelTextureIndex()], Texture.class));
                image.setTouchable(Touchable.disabled);
                ScaleHelper.setSize(image, 9, 9);
                image.setPosition(getWidth() / 2 + ScaleHelper.scale(getSmallLightWheelPosition().x), ScaleHelper.scale(getSmallLightWheelPosition().y), Align.center);
                image.setOrigin(Align.center);
                image.rotateBy(90.0f);
                halfRotatingDiscs.add(image);
                addActor(image);
            }
        }
        if (isSwitchImageExists()) {
            // Called last, so the switches are drawn above the wheels and the switch arrays
            // already exist.
            createSwitches();
        }
    }

    @Override
    protected void startAnimations() {
        // The order only decides which loops are queued first; each helper skips images that still
        // hold actions, so repeated calls do not stack loops.
        animateHorizontalSwitches();
        animateVerticalSwitches();
        animateRotatingDiscs();
        animateHalfRotatingDiscs();
        animateCap();
    }

    private void animateCap() {
        // A null cap means the part is absent; hasActions() prevents a second loop while one is
        // running or waiting.
        if (cap == null || cap.hasActions()) {
            return;
        }
        // One duration is used for both the rise and the fall, so each cycle returns the cap
        // exactly to its start.
        float duration = MathUtils.random(0.3f, 0.5f);
        cap.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0, ScaleHelper.scale(7.0f), duration, Interpolation.fade),
                Actions.moveBy(0, ScaleHelper.scale(-7.0f), duration, Interpolation.fade),
                Actions.run(() -> {
                    // Checked once per cycle, after the cap is back at its start, so clearing here
                    // never leaves it raised.
                    if (isAnimated()) {
                        return;
                    }
                    cap.clearActions();
                })
        )));
    }

    private void animateHalfRotatingDiscs() {
        for (Image image : halfRotatingDiscs) {
            if (image.hasActions()) {
                continue;
            }
            // The same duration drives both halves, so the -180 and +180 turns cancel and each
            // cycle ends at the start angle.
            float duration = MathUtils.random(0.5f, 1.0f);
            // The random delay of 0.2 to 0.8 seconds staggers the wheels so they do not swing in
            // step.
            image.addAction(Actions.delay(MathUtils.random(0.2f, 0.8f), Actions.forever(Actions.sequence(
                    Actions.rotateBy(-180.0f, duration),
                    Actions.rotateBy(180.0f, duration),
                    Actions.run(() -> {
                        if (isAnimated()) {
                            return;
                        }
                        image.clearActions();
                    })
            ))));
        }
    }

    private void animateRotatingDiscs() {
        for (Image image : rotatingDiscs) {
            if (image.hasActions()) {
                continue;
            }
            // Each disc gets its own speed, from 0.5 to 1 second per full turn.
            float duration = MathUtils.random(0.5f, 1.0f);
            image.addAction(Actions.forever(Actions.sequence(
                    Actions.rotateBy(360 * MathUtils.randomSign(), duration),
                    Actions.run(() -> {
                        if (isAnimated()) {
                            return;
                        }
                        image.clearActions();
                    })
            )));
        }
    }

    private void animateHorizontalSwitches() {
        for (Image swtch : horizontalSwitches) {
            if (swtch.hasActions()) {
                continue;
            }
            float duration = MathUtils.random(0.2f, 0.5f);
            // The random delay staggers the switches; because hasActions() is true during the
            // delay, a restart in that window is skipped.
            swtch.addAction(Actions.delay(MathUtils.random(0.2f, 1.0f), Actions.forever(Actions.sequence(
                    Actions.moveBy(ScaleHelper.scale(4.0f), 0, duration),
                    Actions.moveBy(ScaleHelper.scale(-4.0f), 0, duration),
                    Actions.run(() -> {
                        if (isAnimated()) {
                            return;
                        }
                        swtch.clearActions();
                    })
            ))));
        }
    }

    private void animateVerticalSwitches() {
        for (Image swtch : verticalSwitches) {
            if (swtch.hasActions()) {
                continue;
            }
            float duration = MathUtils.random(0.2f, 0.5f);
            // Same pattern as the horizontal switches, but the movement is along y.
            swtch.addAction(Actions.delay(MathUtils.random(0.2f, 1.0f), Actions.forever(Actions.sequence(
                    Actions.moveBy(0, ScaleHelper.scale(4.0f), duration),
                    Actions.moveBy(0, ScaleHelper.scale(-4.0f), duration),
                    Actions.run(() -> {
                        if (isAnimated()) {
                            return;
                        }
                        swtch.clearActions();
                    })
            ))));
        }
    }

    /**
     * A negative index is the sign that a part is absent; zero and above select an entry of
     * getTexturesPaths().
     */
    private boolean isBackImageExists() {
        return getBackTextureIndex() >= 0;
    }

    private boolean isSmallLightWheelImageExists() {
        return getSmallLightWheelTextureIndex() >= 0;
    }

    private boolean isSmallDarkWheelImageExists() {
        return getSmallDarkWheelTextureIndex() >= 0;
    }

    private boolean isBigWheelImageExists() {
        return getBigWheelTextureIndex() >= 0;
    }

    private boolean isSwitchImageExists() {
        return getSwitchTextureIndex() >= 0;
    }

    private boolean isCapImageExists() {
        return getCapTextureIndex() >= 0;
    }

    /**
     * Each index getter returns a position in getTexturesPaths(), or a negative value to leave
     * that part out.
     */
    protected abstract int getBackTextureIndex();

    protected abstract int getCapTextureIndex();

    protected abstract int getSwitchTextureIndex();

    protected abstract int getBigWheelTextureIndex();

    /**
     * Called once per wheel with wheelNumber from 0 to getBigWheelQuantity() - 1. It returns
     * unscaled offsets from the bottom centre.
     */
    protected abstract Vector2 getBigWheelPosition(int wheelNumber);

    protected abstract int getSmallDarkWheelTextureIndex();

    protected abstract int getSmallLightWheelTextureIndex();

    /**
     * Called with wheelNumber from 0 to getSmallDarkWheelQuantity() - 1, in unscaled units from
     * the bottom centre.
     */
    protected abstract Vector2 getSmallDarkWheelPosition(int wheelNumber);

    protected abstract int getSmallDarkWheelQuantity();

    protected abstract int getBigWheelQuantity();

    /**
     * Called only when getSmallLightWheelTextureIndex() is non-negative; every light wheel gets
     * this same offset.
     */
    protected abstract Vector2 getSmallLightWheelPosition();

    /**
     * Called only when getSwitchTextureIndex() is non-negative. It must add each switch to
     * horizontalSwitches or verticalSwitches for the switch to be animated.
     */
    protected abstract void createSwitches();
}
