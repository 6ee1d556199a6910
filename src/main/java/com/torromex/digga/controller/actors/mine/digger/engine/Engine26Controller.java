/*
 * Provides a base for engines made of optional layers: a back image, rows of bottom and top
 * pistons, a foreground image and a pair of light bulbs. A subclass turns a layer on by returning
 * a texture index of 0 or more and off with a negative one, and supplies the piston positions as
 * arrays. createViews builds the enabled layers in drawing order. startAnimations attaches one
 * looping action per layer group; each loop checks isAnimated() after every tick, removes itself
 * and clears its field when that returns false, so a later startAnimations call can start it
 * again.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

abstract class Engine26Controller extends BaseEngineController {

    // light bulbs
    private Image leftLightBulbImage;
    private Image rightLightBulbImage;

    /**
     * Holds the bulb loop while it is attached; the start method uses it to avoid adding a second
     * loop, and the loop sets it back to null when it stops.
     */
    private Action lightBulbAction;
    private Group lightBulbsGroup;

    // pistons
    private Image[] topPistonImages;
    private Image[] bottomPistonImages;

    /**
     * Same role as lightBulbAction, one field for each piston row.
     */
    private Action topPistonAction;
    private Action bottomPistonAction;

    private Group topPistonGroup;
    private Group bottomPistonGroup;

    // foreground and background images
    private Image backImage;
    private Image foregroundImage;

    protected Engine26Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // Children draw in the order they are added, so the layers stack as back image, bottom
        // pistons, top pistons, foreground, and finally the bulbs on top.
        if (isHasBackImage()) {
            backImage = new Image(getAssetManager().get(getTexturesPaths()[getBackTextureIndex()], Texture.class));
            backImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(backImage, 120, 103);
            // Centred horizontally on its bottom edge, 6 scaled units below this actor's bottom.
            backImage.setPosition(getWidth() / 2f, ScaleHelper.scale(-6), Align.bottom);
            addActor(backImage);
        }

        createBottomPistons();
        createTopPistons();

        if (isHasForegroundImage()) {
            foregroundImage = new Image(getAssetManager().get(getTexturesPaths()[getForegroundTextureIndex()], Texture.class));
            foregroundImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(foregroundImage, 70, 55);
            foregroundImage.setPosition(getWidth() / 2f, ScaleHelper.scale(14), Align.bottom);
            addActor(foregroundImage);
        }

        // The bulbs group is created even when neither bulb is enabled, and it is also the actor
        // that carries the bulb loop action.
        lightBulbsGroup = new Group();
        lightBulbsGroup.setTouchable(Touchable.disabled);
        lightBulbsGroup.setSize(getWidth(), getHeight());
        addActor(lightBulbsGroup);

        // Each bulb is optional on its own, but startLightBulbsAnimations only animates them when
        // both exist.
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
        if (!isHasBottomPistonImage()) {
            return;
        }

        bottomPistonGroup = new Group();
        bottomPistonGroup.setSize(getWidth(), getHeight());
        bottomPistonGroup.setTouchable(Touchable.disabled);
        addActor(bottomPistonGroup);

        // One image for each position the subclass supplies; an empty array gives an empty group.
        bottomPistonImages = new Image[getBottomPistonsPositions().length];

        Texture bottomPistonTexture = getAssetManager().get(getTexturesPaths()[getBottomPistonTextureIndex()]);

        for (int i = 0; i < bottomPistonImages.length; i++) {
            bottomPistonImages[i] = new Image(bottomPistonTexture);
            bottomPistonImages[i].setTouchable(Touchable.disabled);
            ScaleHelper.setSize(bottomPistonImages[i], 11, 25);
            ScaleHelper.setPosition(bottomPistonImages[i],
                    getBottomPistonsPositions()[i].x, getBottomPistonsPositions()[i].y);
            bottomPistonGroup.addActor(bottomPistonImages[i]);
        }
    }

    private void createTopPistons() {
        if (!isHasTopPistonImage()) {
            return;
        }

        topPistonGroup = new Group();
        topPistonGroup.setSize(getWidth(), getHeight());
        topPistonGroup.setTouchable(Touchable.disabled);
        addActor(topPistonGroup);

        topPistonImages = new Image[getTopPistonsPositions().length];

        Texture topPistonTexture = getAssetManager().get(getTexturesPaths()[getTopPistonTextureIndex()]);

        for (int i = 0; i < topPistonImages.length; i++) {
            topPistonImages[i] = new Image(topPistonTexture);
            topPistonImages[i].setTouchable(Touchable.disabled);
            ScaleHelper.setSize(topPistonImages[i], 9, 24);
            ScaleHelper.setPosition(topPistonImages[i],
                    getTopPistonsPositions()[i].x, getTopPistonsPositions()[i].y);
            topPistonGroup.addActor(topPistonImages[i]);
        }
    }

    /**
     * Each start method checks its own action field, so calling this again while the loops run
     * adds nothing.
     */
    @Override
    protected void startAnimations() {
        startTopPistonsAnimations();
        startBottomPistonsAnimations();
        startLightBulbsAnimations();
    }

    private void startTopPistonsAnimations() {
        // Null images mean the layer is off; a non-null action means the loop is already running.
        if (topPistonImages == null || topPistonAction != null) {
            return;
        }

        // Every 0.3 s one top piston is picked at random and kicked; the stop check follows each
        // kick, so the loop ends at most one tick after isAnimated() turns false.
        topPistonAction = forever(sequence(
                delay(0.3f),
                run(this::animateRandomTopPiston),
                run(() -> {
                    if (isAnimated()) {
                        return;
                    }

                    // Removing the action from inside its own run ends the loop, and nulling the
                    // field lets the next startAnimations build a new one.
                    topPistonGroup.removeAction(topPistonAction);
                    topPistonAction = null;
                })
        ));
        topPistonGroup.addAction(topPistonAction);
    }

    private void animateRandomTopPiston() {
        // MathUtils.random(n) includes n, so length - 1 reaches every index.
        Image image = topPistonImages[MathUtils.random(topPistonImages.length - 1)];

        // A kick lasts 0.38 s (0.08 s up, 0.3 s down) but picks come every 0.3 s, so a pick that
        // lands on a piston still in motion is skipped rather than adding a second relative move
        // to it.
        if (image.hasActions()) {
            return;
        }

        image.addAction(sequence(
                Actions.moveBy(0f, ScaleHelper.scale(10), 0.08f, Interpolation.pow2),
                Actions.moveBy(0f, ScaleHelper.scale(-10), 0.3f, Interpolation.pow2)
        ));
    }

    private void startBottomPistonsAnimations() {
        if (bottomPistonImages == null || bottomPistonAction != null) {
            return;
        }

        bottomPistonAction = forever(sequence(
                delay(0.3f),
                run(this::animateRandomBottomPiston),
                run(() -> {
                    if (isAnimated()) {
                        return;
                    }

                    bottomPistonGroup.removeAction(bottomPistonAction);
                    bottomPistonAction = null;
                })
        ));
        bottomPistonGroup.addAction(bottomPistonAction);
    }

    private void animateRandomBottomPiston() {
        Image image = bottomPistonImages[MathUtils.random(bottomPistonImages.length - 1)];

        if (image.hasActions()) {
            return;
        }

        // Bottom kicks travel less, 4 scaled units up in 0.14 s and back in 0.3 s, 0.44 s in all,
        // so busy picks are skipped here as well.
        image.addAction(sequence(
                Actions.moveBy(0f, ScaleHelper.scale(4), 0.14f, Interpolation.pow2),
                Actions.moveBy(0f, ScaleHelper.scale(-4), 0.3f, Interpolation.pow2)
        ));
    }

    private void startLightBulbsAnimations() {
        // Both bulbs are needed, because each switch swaps the drawables of the two.
        if (leftLightBulbImage == null || rightLightBulbImage == null || lightBulbAction != null) {
            return;
        }

        // The delay is drawn once, when the loop is built: an integer from 0 to 3 plus 1, so the
        // bulbs swap every 1, 2, 3 or 4 seconds, and that interval stays fixed until the loop is
        // rebuilt.
        lightBulbAction = forever(sequence(
                delay(MathUtils.random(0, 3) + 1f),
                run(this::switchLightBulbs),
                run(() -> {
                    if (isAnimated()) {
                        return;
                    }

                    lightBulbsGroup.removeAction(lightBulbAction);
                    lightBulbAction = null;
                })
        ));
        lightBulbsGroup.addAction(lightBulbAction);
    }

    private void switchLightBulbs() {
        // Swapping the drawables makes the two bulbs trade looks on each tick; two swaps bring
        // back the starting state.
        Drawable currentLeftLight = leftLightBulbImage.getDrawable();
        leftLightBulbImage.setDrawable(rightLightBulbImage.getDrawable());
        rightLightBulbImage.setDrawable(currentLeftLight);
    }

    private boolean isHasBackImage() {
        // A negative index such as -1 leaves the layer out; any other value must be a valid index
        // into getTexturesPaths().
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

    /**
     * The two piston position arrays are read only when the matching piston texture index is 0 or
     * more.
     */
    protected abstract int getBottomPistonTextureIndex();

    protected abstract int getTopPistonTextureIndex();

    protected abstract int getBackTextureIndex();

    protected abstract int getLeftLightBulbTextureIndex();

    protected abstract int getRightLightBulbTextureIndex();

    protected abstract int getForegroundTextureIndex();

    /**
     * One entry per piston; each entry is passed to ScaleHelper.setPosition for that piston's
     * image.
     */
    protected abstract Vector2[] getTopPistonsPositions();

    protected abstract Vector2[] getBottomPistonsPositions();
}
