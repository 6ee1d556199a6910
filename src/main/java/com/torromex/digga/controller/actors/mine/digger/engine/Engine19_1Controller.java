/*
 * Configures the engine with six textures: a back plate, pipe, main disc, two rotating switches,
 * one level arrow and a horizontal switch, with no wheel or second disc. On top of the base
 * rotations it bobs the pipe and slides the horizontal switch, each loop stopping at the end of a
 * cycle once isAnimated() is false.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.torromex.common.ScaleHelper;

public class Engine19_1Controller extends Engine19Controller
{
    /**
     * Order matters to the index getters: 0 pipe, 1 back plate, 2 main disc, 3 rotating switch, 4
     * level arrow, 5 horizontal switch.
     */
    private static final String[] TEXTURES_PATHS = new String[]{
            "sprites/digger/engine/engine_44/en44_el1.png",
            "sprites/digger/engine/engine_44/en44_el3.png",
            "sprites/digger/engine/engine_44/en44_el4.png",
            "sprites/digger/engine/engine_44/en44_el5.png",
            "sprites/digger/engine/engine_44/en44_el6.png",
            "sprites/digger/engine/engine_44/en44_el7.png"};

    public Engine19_1Controller(AssetManager manager)
    {
        super(manager);
    }

    @Override
    protected String[] getTexturesPaths()
    {
        return TEXTURES_PATHS;
    }

    @Override
    protected int getBackTextureIndex()
    {
        return 1;
    }

    @Override
    protected int getPipeIndex()
    {
        return 0;
    }

    @Override
    protected Vector2 getPipePosition()
    {
        // Bottom centre of the pipe, 6 scaled units left of the group's centre and 60 up; scaled
        // here because createViews places it unscaled.
        return new Vector2(getWidth() / 2 - ScaleHelper.scale(6), ScaleHelper.scale(60));
    }

    @Override
    protected int getHorizontalSwitchIndex()
    {
        return 5;
    }

    @Override
    protected int getWheelIndex()
    {
        // -1 leaves the wheel out, so its field stays null and animateWheel does nothing.
        return -1;
    }

    @Override
    protected int getLevelArrowIndex()
    {
        return 4;
    }

    @Override
    protected Vector2 getLevelArrowPosition(int number)
    {
        // The same point for every number; with one arrow only number 0 is requested.
        return new Vector2(61f, 22f);
    }

    @Override
    protected int getLevelArrowQuantity()
    {
        return 1;
    }

    @Override
    protected int getRotatingSwitchIndex()
    {
        return 3;
    }

    @Override
    protected int getMainRotatingDiscIndex()
    {
        return 2;
    }

    @Override
    protected float getMainRotatingDiscDiameter()
    {
        return 26f;
    }

    @Override
    protected Vector2 getMainRotatingDiscPosition()
    {
        return new Vector2(20f, 34f);
    }

    @Override
    protected Vector2 getMainRotatingDiscOrigin()
    {
        // Half of 26 is 13, so the disc spins about its centre.
        float centerRadius = getMainRotatingDiscDiameter()/2f;
        return new Vector2(centerRadius, centerRadius);
    }

    @Override
    protected int getSecondRotatingDiscIndex()
    {
        // No second disc for this engine.
        return -1;
    }

    @Override
    protected void animatePipe()
    {
        if (pipe != null && !pipe.hasActions())
        {
            // Each step takes 0.1–0.5 s, down by scale(8) then back up, so every cycle ends at the
            // position set in createViews.
            float time = MathUtils.random(0.1f, 0.5f);
            float delta = ScaleHelper.scale(8);

            pipe.addAction(Actions.forever(Actions.sequence(
                    Actions.moveBy(0, -delta, time, Interpolation.circleOut),
                    Actions.moveBy(0, delta, time, Interpolation.circleOut),
                    Actions.run(() ->
                    {
                        if (!isAnimated())
                        {
                            pipe.clearActions();
                        }
                    }))));
        }
    }

    @Override
    protected void animateHorizontalSwitch()
    {
        if (horizontalSwitch != null && !horizontalSwitch.hasActions())
        {
            float time = MathUtils.random(0.2f, 0.5f);
            float delay = MathUtils.random(0.2f, 1f);

            // Right 17, left 28, right 11 nets zero, with the far left point 11 units left of
            // start. The time shares keep speed near 28 units per time: time 0.3 s gives steps of
            // 0.18, 0.3 and 0.12 s.
            horizontalSwitch.addAction(Actions.delay(delay, Actions.forever(Actions.sequence(
                    Actions.moveBy(ScaleHelper.scale(17), 0, time * 0.6f),
                    Actions.moveBy(ScaleHelper.scale(-28), 0, time),
                    Actions.moveBy(ScaleHelper.scale(11), 0, time * 0.4f),
                    Actions.run(() ->
                    {
                        if (!isAnimated())
                        {
                            horizontalSwitch.clearActions();
                        }
                    })))));
        }
    }
}
