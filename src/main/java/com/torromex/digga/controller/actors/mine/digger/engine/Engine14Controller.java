/*
 * Builds and animates an engine sprite with a fixed back image, a wheel that spins inside its own
 * group, and up to two antennas mounted on that wheel group. createViews adds the actors and
 * startAnimations attaches looping actions; the antenna actions use the antenna fields that
 * createViews fills, so the views must exist first. Each loop ends its cycle by checking
 * isAnimated, and when that is false it removes itself and clears its field, so a later
 * startAnimations can build it afresh.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

abstract class Engine14Controller extends BaseEngineController {
    private Image backImage;
    private Group wheelingGroup;
    private Image wheelImage;
    private Action wheelAction;

    private Group leftAntennaGroup;
    private Image leftAntenna;
    private Action leftAntennaMoveAction;
    private Action leftAntennaRotateAction;

    private Group rightAntennaGroup;
    private Image rightAntenna;
    private Action rightAntennaMoveAction;
    private Action rightAntennaRotateAction;

    protected Engine14Controller(final AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // Texture slot 0 is the back, slot 1 the wheel and slot 2 the antenna shared by both
        // sides, so getTexturesPaths needs at least three entries.
        backImage = new Image(getAssetManager().get(getTexturesPaths()[0], Texture.class));
        backImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(backImage, 120, 103);
        backImage.setPosition(getWidth() / 2, ScaleHelper.scale(0), Align.bottom);
        addActor(backImage);

        wheelingGroup = new Group();
        wheelingGroup.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(wheelingGroup, 41, 41);
        wheelingGroup.setPosition(getWidth() / 2, ScaleHelper.scale(-3), Align.bottom);
        // A centred origin makes the rotateBy in startWheelAnimation spin the group in place
        // rather than swing it round a corner.
        wheelingGroup.setOrigin(Align.center);
        addActor(wheelingGroup);

        wheelImage = new Image(getAssetManager().get(getTexturesPaths()[1], Texture.class));
        wheelImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(wheelImage, 41, 41);
        wheelingGroup.addActor(wheelImage);

        // Antennas are added to wheelingGroup, so they turn with the wheel; the start rotation
        // differs per side, 10 degrees on the left and -45 on the right.
        if (isHasLeftAntenna()) {
            leftAntennaGroup = new Group();
            leftAntenna = createAntennaView(leftAntennaGroup);
            leftAntennaGroup.setRotation(10);
        }

        if (isHasRightAntenna()) {
            rightAntennaGroup = new Group();
            rightAntenna = createAntennaView(rightAntennaGroup);
            rightAntennaGroup.setRotation(-45f);
        }
    }

    private Image createAntennaView(final Group antennaGroup) {
        Image antennaImage = new Image(getAssetManager().get(getTexturesPaths()[2], Texture.class));
        antennaImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(antennaImage, 47, 72);
        // The pivot sits 35 by 4 design units from the image's lower left; the group copies the
        // image's size and origin, so the group's swing and the image's spin turn about the same
        // point.
        antennaImage.setOrigin(ScaleHelper.scale(35), ScaleHelper.scale(4));
        antennaGroup.setSize(antennaImage.getWidth(), antennaImage.getHeight());
        antennaGroup.setOrigin(antennaImage.getOriginX(), antennaImage.getOriginY());
        ScaleHelper.setPosition(antennaGroup, 22, 15, Align.bottomRight);

        antennaGroup.addActor(antennaImage);
        wheelingGroup.addActor(antennaGroup);

        return antennaImage;
    }

    @Override
    protected void startAnimations() {
        startWheelAnimation();

        // Right-side fields stay null when isHasRightAntenna is false, so these checks must match
        // the ones in createViews.
        if (isHasLeftAntenna()) startAntennaAnimations(true);
        if (isHasRightAntenna()) startAntennaAnimations(false);
    }

    protected abstract boolean isHasLeftAntenna();

    protected abstract boolean isHasRightAntenna();

    protected abstract float getAntennaRotateAngle(final boolean isLeft);

    private void startWheelAnimation() {
        // A non-null action means the loop is still running; returning here keeps repeated starts
        // from stacking a second spin.
        if (wheelAction != null) return;

        // One cycle is a full clockwise turn in 0.6 s, and the stop check runs only at the end of
        // a turn, so the wheel halts at its starting angle.
        wheelAction = Actions.forever(Actions.sequence(Actions.rotateBy(-360f, 0.6f), Actions.run(() -> {
            if (isAnimated()) return;
            wheelingGroup.removeAction(wheelAction);
            wheelAction = null;
        })));
        wheelingGroup.addAction(wheelAction);
    }

    private void startAntennaAnimations(final boolean isLeft) {
        startAntennaMoveAnimation(isLeft);
        startAntennaRotateAnimation(isLeft);
    }

    private void startAntennaMoveAnimation(final boolean isLeft) {
        Action currentAction = isLeft ? leftAntennaMoveAction : rightAntennaMoveAction;
        if (currentAction != null) return;

        // Spins the antenna image +360 degrees in 0.6 s, the same period as the wheel's -360, so
        // while both run in step the two turns cancel and the antenna keeps its angle as the wheel
        // carries its pivot round.
        Action action = Actions.forever(Actions.sequence(Actions.rotateBy(360, 0.6f), Actions.run(() -> {
            if (isAnimated()) return;
            clearMoveActionForAntenna(isLeft);
        })));

        if (isLeft) {
            leftAntennaMoveAction = action;
            leftAntenna.addAction(leftAntennaMoveAction);
        } else {
            rightAntennaMoveAction = action;
            rightAntenna.addAction(rightAntennaMoveAction);
        }
    }

    private void startAntennaRotateAnimation(final boolean isLeft) {
        Action currentAction = isLeft ? leftAntennaRotateAction : rightAntennaRotateAction;
        if (currentAction != null) return;

        final float rotateAngle = getAntennaRotateAngle(isLeft);
        // Swings the group by the subclass angle and back, 0.3 s each way with pow2 easing; with
        // -25 it turns 25 degrees clockwise and returns to its start rotation before any stop
        // check.
        Action action = Actions.forever(Actions.sequence(
                Actions.rotateBy(rotateAngle, 0.3f, Interpolation.pow2),
                Actions.rotateBy(-rotateAngle, 0.3f, Interpolation.pow2),
                Actions.run(() -> {
                    if (isAnimated()) return;
                    clearRotateActionForAntenna(isLeft);
                })));

        if (isLeft) {
            leftAntennaRotateAction = action;
            leftAntennaGroup.addAction(leftAntennaRotateAction);
        } else {
            rightAntennaRotateAction = action;
            rightAntennaGroup.addAction(rightAntennaRotateAction);
        }
    }

    /**
     * Runs from the action's own last step; clearing the field after removal is what lets
     * startAntennaMoveAnimation create a new loop next time.
     */
    private void clearMoveActionForAntenna(final boolean isLeft) {
        (isLeft ? leftAntenna : rightAntenna).removeAction(isLeft ? leftAntennaMoveAction : rightAntennaMoveAction);
        if (isLeft) leftAntennaMoveAction = null;
        else rightAntennaMoveAction = null;
    }

    private void clearRotateActionForAntenna(final boolean isLeft) {
        (isLeft ? leftAntennaGroup : rightAntennaGroup).removeAction(isLeft ? leftAntennaRotateAction : rightAntennaRotateAction);
        if (isLeft) leftAntennaRotateAction = null;
        else rightAntennaRotateAction = null;
    }

}
