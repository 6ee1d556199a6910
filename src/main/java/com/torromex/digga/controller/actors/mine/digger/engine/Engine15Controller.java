/*
 * Builds an engine sprite from optional layers (back image, rows of bottom and top pistons, a
 * foreground image and two light bulbs), where a subclass turns a layer off by returning a
 * negative texture index. Layers are added back to front, so the foreground covers the pistons and
 * the bulbs sit above all of them. startAnimations then runs up to three loops: every 0.3 s one
 * random piston in each row bobs, and the bulbs trade images at a fixed interval. Each loop
 * removes itself and clears its field once isAnimated is false, so a later start can rebuild it.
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
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

abstract class Engine15Controller extends BaseEngineController {
    private Image backImage, foregroundImage, leftLightBulbImage, rightLightBulbImage;
    private Group bottomPistonGroup, topPistonGroup, lightBulbsGroup;
    private Action topPistonAction, bottomPistonAction, lightBulbAction;

    /**
     * Each array is null when its row is turned off; the start methods use that null to skip the
     * row.
     */
    private Image[] topPistonImages, bottomPistonImages;

    protected Engine15Controller(final AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // A negative getBackTextureIndex leaves backImage null and adds nothing.
        if (isHasBackImage()) {
            backImage = new Image(getAssetManager().get(getTexturesPaths()[getBackTextureIndex()], Texture.class));
            backImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(backImage, 120, 103);
            backImage.setPosition(getWidth() / 2, ScaleHelper.scale(-6), Align.bottom);
            addActor(backImage);
        }

        // Call order is draw order: bottom pistons, then top pistons, then the foreground over
        // both.
        createBottomPistons();
        createTopPistons();

        if (isHasForegroundImage()) {
            foregroundImage = new Image(getAssetManager().get(getTexturesPaths()[getForegroundTextureIndex()], Texture.class));
            foregroundImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(foregroundImage, 70, 55);
            foregroundImage.setPosition(getWidth() / 2, ScaleHelper.scale(14), Align.bottom);
            addActor(foregroundImage);
        }

        // Always created, even without bulbs; startLightBulbsAnimations puts its action on this
        // group when both bulbs exist.
        lightBulbsGroup = new Group();
        lightBulbsGroup.setTouchable(Touchable.disabled);
        lightBulbsGroup.setSize(getWidth(), getHeight());
        addActor(lightBulbsGroup);

        // The bulbs sit 14 design units apart, at x 40 and 54, both at y 20.
        if (isHasLeftLightBulbImage()) {
            leftLightBulbImage = new Image(getAssetManager().get(getTexturesPaths()[getLeftLightBulbTextureIndex()], Texture.class));
            leftLightBulbImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(leftLightBulbImage, 8, 8);
            ScaleHelper.setPosition(leftLightBulbImage, 40, 20);
            lightBulbsGroup.addActor(leftLightBulbImage);
        }

        if (isHasRightLightBulbImage()) {
            rightLightBulbImage = new Image(getAssetManager().get(getTexturesPaths()[getRightLightBulbTextureIndex()], Texture.class));
            rightLightBulbImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(rightLightBulbImage, 8, 8);
            ScaleHelper.setPosition(rightLightBulbImage, 54, 20);
            lightBulbsGroup.addActor(rightLightBulbImage);
        }
    }

    private void createBottomPistons() {
        if (!isHasBottomPistonImage()) return;

        bottomPistonGroup = new Group();
        bottomPistonGroup.setSize(getWidth(), getHeight());
        bottomPistonGroup.setTouchable(Touchable.disabled);
        addActor(bottomPistonGroup);
        // One image per position, and the row then needs at least one position, since
        // animateRandomBottomPiston picks from this array.
        bottomPistonImages = new Image[getBottomPistonsPositions().length];
        // Every piston in a row shares this one texture.
        final Texture bottomPistonTexture = getAssetManager().get(getTexturesPaths()[getBottomPistonTextureIndex()]);
        for (int i = 0; i < bottomPistonImages.length; i++) {
            bottomPistonImages[i] = new Image(bottomPistonTexture);
            bottomPistonImages[i].setTouchable(Touchable.disabled);
            // Bottom pistons are 11 by 25 design units; top pistons are 9 by 24.
            ScaleHelper.setSize(bottomPistonImages[i], 11, 25);
            ScaleHelper.setPosition(bottomPistonImages[i], getBottomPistonsPositions()[i].x, getBottomPistonsPositions()[i].y);
            bottomPistonGroup.addActor(bottomPistonImages[i]);
        }
    }

    private void createTopPistons() {
        if (!isHasTopPistonImage()) return;

        topPistonGroup = new Group();
        topPistonGroup.setSize(getWidth(), getHeight());
        topPistonGroup.setTouchable(Touchable.disabled);
        addActor(topPistonGroup);
        topPistonImages = new Image[getTopPistonsPositions().length];
        final Texture topPistonTexture = getAssetManager().get(getTexturesPaths()[getTopPistonTextureIndex()]);
        for (int i = 0; i < topPistonImages.length; i++) {
            topPistonImages[i] = new Image(topPistonTexture);
            topPistonImages[i].setTouchable(Touchable.disabled);
            ScaleHelper.setSize(topPistonImages[i], 9, 24);
            ScaleHelper.setPosition(topPistonImages[i], getTopPistonsPositions()[i].x, getTopPistonsPositions()[i].y);
            topPistonGroup.addActor(topPistonImages[i]);
        }
    }

    @Override
    protected void startAnimations() {
        startTopPistonsAnimations();
        startBottomPistonsAnimations();
        startLightBulbsAnimations();
    }

    private void startTopPistonsAnimations() {
        // Skips when the row was never built or its loop is already running.
        if (topPistonImages == null || topPistonAction != null) return;

        // Each cycle waits 0.3 s, nudges one piston, then checks isAnimated, so the loop stops at
        // most one cycle after isAnimated turns false.
        topPistonAction = Actions.forever(Actions.sequence(
                Actions.delay(0.3f),
                Actions.run(this::animateRandomTopPiston), Actions.run(() -> {
            if (isAnimated()) return;
            topPistonGroup.removeAction(topPistonAction);
            topPistonAction = null;
        })));
        topPistonGroup.addAction(topPistonAction);
    }

    private void animateRandomTopPiston() {
        // MathUtils.random(n) returns 0 to n inclusive, so length - 1 gives a valid index; with
        // four pistons it picks 0 to 3.
        final Image randomPiston = topPistonImages[MathUtils.random(topPistonImages.length - 1)];
        // A top bob lasts 0.08 + 0.3 = 0.38 s, longer than the 0.3 s tick, so a piston drawn again
        // while it is still moving is left alone for that tick rather than given a second bob on
        // top.
        if (randomPiston.hasActions()) return;
        // Rises 10 scaled units quickly, then falls back more slowly, ending where it started.
        randomPiston.addAction(Actions.sequence(
                Actions.moveBy(0, ScaleHelper.scale(10), 0.08f, Interpolation.pow2),
                Actions.moveBy(0, ScaleHelper.scale(-10), 0.3f, Interpolation.pow2)));
    }

    private void startBottomPistonsAnimations() {
        if (bottomPistonImages == null || bottomPistonAction != null) return;

        bottomPistonAction = Actions.forever(Actions.sequence(
                Actions.delay(0.3f),
                Actions.run(this::animateRandomBottomPiston),
                Actions.run(() -> {
                    if (isAnimated()) return;
                    bottomPistonGroup.removeAction(bottomPistonAction);
                    bottomPistonAction = null;
                })));
        bottomPistonGroup.addAction(bottomPistonAction);
    }

    private void animateRandomBottomPiston() {
        final Image randomPiston = bottomPistonImages[MathUtils.random(bottomPistonImages.length - 1)];
        if (randomPiston.hasActions()) return;
        // Bottom pistons move only 4 units, up in 0.14 s and back in 0.3 s, 0.44 s in all, so they
        // can also be drawn while still moving.
        randomPiston.addAction(Actions.sequence(
                Actions.moveBy(0, ScaleHelper.scale(4), 0.14f, Interpolation.pow2),
                Actions.moveBy(0, ScaleHelper.scale(-4), 0.3f, Interpolation.pow2)));
    }

    private void startLightBulbsAnimations() {
        // Needs both bulbs, since switchLightBulbs reads each one's drawable.
        if (leftLightBulbImage == null || rightLightBulbImage == null || lightBulbAction != null) return;

        // The delay is drawn once, when the action is built: a whole number of seconds from 1 to
        // 4. It stays the same for every cycle of this loop, and a restarted loop draws a new one.
        lightBulbAction = Actions.forever(Actions.sequence(
                Actions.delay(MathUtils.random(0, 3) + 1),
                Actions.run(this::switchLightBulbs),
                Actions.run(() -> {
                    if (isAnimated()) return;
                    lightBulbsGroup.removeAction(lightBulbAction);
                    lightBulbAction = null;
                })));
        lightBulbsGroup.addAction(lightBulbAction);
    }

    /**
     * Swaps the two drawables, so the bulbs trade looks on each call and a second call restores
     * them.
     */
    private void switchLightBulbs() {
        final Drawable leftLightBulb = leftLightBulbImage.getDrawable();
        leftLightBulbImage.setDrawable(rightLightBulbImage.getDrawable());
        rightLightBulbImage.setDrawable(leftLightBulb);
    }

    /**
     * Positions go through ScaleHelper.setPosition, and the array length sets how many pistons the
     * row has.
     */
    protected abstract Vector2[] getBottomPistonsPositions();

    protected abstract Vector2[] getTopPistonsPositions();

    /**
     * Each index picks an entry from getTexturesPaths; a negative value turns that layer off, as
     * the isHas methods below test.
     */
    protected abstract int getBackTextureIndex();

    protected abstract int getForegroundTextureIndex();

    protected abstract int getLeftLightBulbTextureIndex();

    protected abstract int getRightLightBulbTextureIndex();

    protected abstract int getBottomPistonTextureIndex();

    protected abstract int getTopPistonTextureIndex();

    private boolean isHasBackImage() {
        return getBackTextureIndex() >= 0;
    }

    private boolean isHasForegroundImage() {
        return getForegroundTextureIndex() >= 0;
    }

    private boolean isHasLeftLightBulbImage() {
        return getLeftLightBulbTextureIndex() >= 0;
    }

    private boolean isHasRightLightBulbImage() {
        return getRightLightBulbTextureIndex() >= 0;
    }

    private boolean isHasBottomPistonImage() {
        return getBottomPistonTextureIndex() >= 0;
    }

    private boolean isHasTopPistonImage() {
        return getTopPistonTextureIndex() >= 0;
    }
}
