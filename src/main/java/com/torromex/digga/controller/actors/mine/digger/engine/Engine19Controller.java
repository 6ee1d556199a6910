/*
 * Builds the moving parts of a digger engine from a subclass's texture list and keeps them
 * animated. createViews adds each image only when its index getter returns zero or more.
 * startAnimations then gives the parts that exist looping rotations, and subclasses add the pipe
 * and horizontal-switch motions. Each loop ends by testing isAnimated() and clearing its own
 * actions, so a stop takes effect at the end of a cycle. createViews must run before
 * startAnimations, because the animate loops iterate the two arrays it creates.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.common.ScaleHelper;

abstract class Engine19Controller extends BaseEngineController
{
    /**
     * Every single-image field stays null when its index getter is negative; each animate method
     * tests for null before use.
     */
    private Image backImage;
    /**
     * Protected so subclasses can move these two parts in animatePipe and animateHorizontalSwitch.
     */
    protected Image pipe;
    protected Image horizontalSwitch;
    private Image wheel;
    /**
     * Holds exactly two switches when the switch texture exists, otherwise stays empty.
     */
    private Array<Image> rotatingSwitches;
    /**
     * Holds getLevelArrowQuantity() arrows, or none when the arrow index is negative.
     */
    private Array<Image> levelArrows;
    private Image mainRotatingDisc;
    private Image secondRotatingDisc;

    protected Engine19Controller(AssetManager manager)
    {
        super(manager);
    }

    @Override
    protected void createViews()
    {
        // Created even when nothing will be added, so the animate loops meet an empty array rather
        // than null.
        rotatingSwitches = new Array<>();
        levelArrows = new Array<>();

        if (isBackImageExists())
        {
            // AssetManager.get needs the texture already loaded; the index picks an entry from the
            // subclass path list.
            backImage = new Image(getAssetManager().get(getTexturesPaths()[getBackTextureIndex()], Texture.class));
            backImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(backImage, 120f, 103f);
            // With Align.bottom the point is the image's bottom centre, so the plate stands
            // centred on the group's bottom edge.
            backImage.setPosition(getWidth() / 2, 0, Align.bottom);
            addActor(backImage);
        }

        if (isPipeImageExists())
        {
            pipe = new Image(getAssetManager().get(getTexturesPaths()[getPipeIndex()], Texture.class));
            pipe.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(pipe, 43f, 35f);
            // getPipePosition already returns scaled coordinates, so plain setPosition is used
            // here rather than ScaleHelper.setPosition.
            pipe.setPosition(getPipePosition().x, getPipePosition().y, Align.bottom);
            addActor(pipe);
            pipe.toBack();
        }

        if (isHorizontalSwitchImageExists())
        {
            horizontalSwitch = new Image(getAssetManager().get(getTexturesPaths()[getHorizontalSwitchIndex()], Texture.class));
            horizontalSwitch.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(horizontalSwitch, 11f, 5f);
            // Start point for the subclass's horizontal slides, which move relative to it and end
            // each cycle back here.
            horizontalSwitch.setPosition(ScaleHelper.scale(23), ScaleHelper.scale(10));
            addActor(horizontalSwitch);
        }

        if (isWheelImageExists())
        {
            wheel = new Image(getAssetManager().get(getTexturesPaths()[getWheelIndex()], Texture.class));
            wheel.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(wheel, 23f, 23f);
            wheel.setPosition(ScaleHelper.scale(20), ScaleHelper.scale(59));
            wheel.setOrigin(Align.center);
            addActor(wheel);
            wheel.toBack();

            // wheel.toBack() put the wheel behind the pipe, so the pipe is sent back again to stay
            // rearmost with the wheel drawn over it.
            if (pipe != null) pipe.toBack();
        }

        if (isMainRotatingDiscImageExists())
        {
            mainRotatingDisc = new Image(getAssetManager().get(getTexturesPaths()[getMainRotatingDiscIndex()], Texture.class));
            mainRotatingDisc.setTouchable(Touchable.disabled);

            ScaleHelper.setSize(mainRotatingDisc, getMainRotatingDiscDiameter(), getMainRotatingDiscDiameter());
            ScaleHelper.setPosition(mainRotatingDisc, getMainRotatingDiscPosition().x, getMainRotatingDiscPosition().y);
            // The origin getter is in the same unscaled units as the diameter and is scaled here.
            // A 26-unit disc with origin 13,13 spins in place, while any other point makes it
            // swing around.
            mainRotatingDisc.setOrigin(
                    ScaleHelper.scale(getMainRotatingDiscOrigin().x),
                    ScaleHelper.scale(getMainRotatingDiscOrigin().y));

            addActor(mainRotatingDisc);
        }

        if (isSecondRotatingDiscImageExists())
        {
            secondRotatingDisc = new Image(getAssetManager().get(getTexturesPaths()[getSecondRotatingDiscIndex()], Texture.class));
            secondRotatingDisc.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(secondRotatingDisc, 13f, 13f);
            ScaleHelper.setPosition(secondRotatingDisc, 33f, 34f);
            secondRotatingDisc.setOrigin(Align.center);

            addActor(secondRotatingDisc);
        }

        if (isRotatingSwitchImageExists())
        {
            for (int i = 0; i < 2; i++)
            {
                Image rotatingSwitch = new Image(getAssetManager().get(getTexturesPaths()[getRotatingSwitchIndex()], Texture.class));
                rotatingSwitch.setTouchable(Touchable.disabled);
                ScaleHelper.setSize(rotatingSwitch, 9f, 9f);
                // Before scaling, switch 0 sits at x 20 and switch 1 at x 36, both at y 17.
                ScaleHelper.setPosition(rotatingSwitch, 20 + (16 * i), 17f);
                rotatingSwitch.setOrigin(Align.center);
                // Starts turned 90°; animateRotatingSwitches swings -180 then +180 from here, so
                // each cycle returns to this angle.
                rotatingSwitch.rotateBy(90f);
                addActor(rotatingSwitch);

                rotatingSwitches.add(rotatingSwitch);
            }
        }

        if (isLevelArrowImageExists())
        {
            for (int i = 0; i < getLevelArrowQuantity(); i++)
            {
                Image arrow = new Image(getAssetManager().get(getTexturesPaths()[getLevelArrowIndex()], Texture.class));
                arrow.setTouchable(Touchable.disabled);
                ScaleHelper.setSize(arrow, 2f, 4f);
                // Each extra arrow moves 4.5 scaled units to the right of the base position, e.g.
                // arrow 1 sits at x + scale(4.5). The offset is left unscaled here because the
                // whole sum is scaled by ScaleHelper.setPosition.
                ScaleHelper.setPosition(
                        arrow,
                        getLevelArrowPosition(i).x + i * 4.5f,
                        getLevelArrowPosition(i).y);
                arrow.setOrigin(Align.bottom);
                // Pivots on the arrow's base from a 45° tilt, so the -90/+90 swing in
                // animateArrows sweeps it to -45° and back.
                arrow.rotateBy(45f);
                addActor(arrow);

                levelArrows.add(arrow);
            }
        }
    }

    @Override
    protected void startAnimations()
    {
        // Each helper skips an absent part or one that still has actions, so calling this while
        // the loops run adds nothing.
        animateArrows();
        animateDiscs();
        animateRotatingSwitches();
        animateHorizontalSwitch();
        animateWheel();
        animatePipe();
    }

    private void animateWheel()
    {
        if (wheel != null && !wheel.hasActions())
        {
            // Half a turn per step, taking 0.5–1 s, in a random direction. The 0.2–0.8 s delay
            // wraps the forever action, so it is spent once, not every cycle.
            float time = MathUtils.random(0.5f, 1f);
            float delay = MathUtils.random(0.2f, 0.8f);
            int sign = MathUtils.randomSign();

            wheel.addAction(Actions.delay(delay, Actions.forever(Actions.sequence(
                    Actions.rotateBy(180 * sign, time),
                    Actions.run(() ->
                    {
                        // Checked after every half turn, so a stop leaves the wheel a multiple of
                        // 180° from where it began.
                        if (!isAnimated())
                        {
                            wheel.clearActions();
                        }
                    })))));

        }
    }

    private void animateRotatingSwitches()
    {
        for (final Actor rotatingSwitch : rotatingSwitches)
        {
            if (!rotatingSwitch.hasActions())
            {
                // Each switch draws its own time and delay, so the two drift out of step.
                float time = MathUtils.random(0.5f, 1f);
                float delay = MathUtils.random(0.2f, 0.8f);

                rotatingSwitch.addAction(Actions.delay(delay,
                        Actions.forever(Actions.sequence(
                                Actions.rotateBy(-180f, time, Interpolation.fade),
                                Actions.rotateBy(180f, time, Interpolation.fade),
                                Actions.run(() ->
                                {
                                    // The cycle has just brought the switch back to 90°, so
                                    // clearing here leaves it at its starting angle.
                                    if (!isAnimated())
                                    {
                                        rotatingSwitch.clearActions();
                                    }
                                })))));

            }
        }
    }

    private void animateDiscs()
    {
        if (mainRotatingDisc != null && !mainRotatingDisc.hasActions())
        {
            // Steps of 0.2–1 s per half turn; the two discs draw time, delay and direction
            // separately.
            float time = MathUtils.random(0.2f, 1f);
            float delay = MathUtils.random(0.2f, 0.8f);
            int sign = MathUtils.randomSign();

            mainRotatingDisc.addAction(Actions.delay(delay, Actions.forever(Actions.sequence(
                    Actions.rotateBy(180 * sign, time),
                    Actions.run(() ->
                    {
                        // Tested after each half turn, so the disc halts at a multiple of 180°
                        // from its start.
                        if (!isAnimated())
                        {
                            mainRotatingDisc.clearActions();
                        }
                    })))));
        }

        if (secondRotatingDisc != null && !secondRotatingDisc.hasActions())
        {
            float time = MathUtils.random(0.2f, 1f);
            float delay = MathUtils.random(0.2f, 0.8f);
            int sign = MathUtils.randomSign();

            secondRotatingDisc.addAction(Actions.delay(delay, Actions.forever(Actions.sequence(
                    Actions.rotateBy(180 * sign, time),
                    Actions.run(() ->
                    {
                        if (!isAnimated())
                        {
                            secondRotatingDisc.clearActions();
                        }
                    })))));

        }
    }

    private void animateArrows()
    {
        for (final Actor arrow : levelArrows)
        {
            if (!arrow.hasActions())
            {
                // Arrows start at once with no delay, each with its own 0.8–2.4 s per half swing.
                float time = MathUtils.random(0.8f, 2.4f);

                arrow.addAction(Actions.forever(Actions.sequence(
                        Actions.rotateBy(-90f, time, Interpolation.fade),
                        Actions.rotateBy(90f, time, Interpolation.fade),
                        Actions.run(() ->
                        {
                            // Reached only after the return swing, so a stopped arrow rests at its
                            // 45° tilt.
                            if (!isAnimated())
                            {
                                arrow.clearActions();
                            }
                        })
                )));
            }
            else continue;
        }
    }

    /**
     * Called from startAnimations; pipe and horizontalSwitch are null when their index is
     * negative, so implementations must test them.
     */
    protected abstract void animatePipe();

    protected abstract void animateHorizontalSwitch();

    /**
     * Each index getter selects an entry of getTexturesPaths(); a negative value leaves that part
     * out.
     */
    protected abstract int getBackTextureIndex();

    protected abstract int getPipeIndex();

    /**
     * Must be the pipe's bottom-centre point in scaled coordinates, since createViews does not
     * scale it.
     */
    protected abstract Vector2 getPipePosition();

    protected abstract int getHorizontalSwitchIndex();

    protected abstract int getWheelIndex();

    protected abstract int getLevelArrowIndex();

    /**
     * Unscaled position for arrow number; createViews adds number × 4.5 to x itself.
     */
    protected abstract Vector2 getLevelArrowPosition(int number);

    protected abstract int getLevelArrowQuantity();

    protected abstract int getRotatingSwitchIndex();

    protected abstract int getMainRotatingDiscIndex();

    /**
     * Unscaled diameter used for both width and height of the main disc.
     */
    protected abstract float getMainRotatingDiscDiameter();

    protected abstract Vector2 getMainRotatingDiscPosition();

    /**
     * Pivot measured from the disc's lower left corner in unscaled units.
     */
    protected abstract Vector2 getMainRotatingDiscOrigin();

    protected abstract int getSecondRotatingDiscIndex();

    private boolean isBackImageExists()
    {
        // Only the sign matters: any index of zero or more counts as present, so -1 is how a
        // subclass omits a part.
        return getBackTextureIndex() >= 0;
    }

    private boolean isPipeImageExists()
    {
        return getPipeIndex() >= 0;
    }

    private boolean isWheelImageExists()
    {
        return getWheelIndex() >= 0;
    }

    private boolean isLevelArrowImageExists()
    {
        return getLevelArrowIndex() >= 0;
    }

    private boolean isRotatingSwitchImageExists()
    {
        return getRotatingSwitchIndex() >= 0;
    }

    private boolean isMainRotatingDiscImageExists()
    {
        return getMainRotatingDiscIndex() >= 0;
    }

    private boolean isHorizontalSwitchImageExists()
    {
        return getHorizontalSwitchIndex() >= 0;
    }

    private boolean isSecondRotatingDiscImageExists()
    {
        return getSecondRotatingDiscIndex() >= 0;
    }
}
