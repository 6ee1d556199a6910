/*
 * Configures the engine with seven textures: the same parts as the first variant plus a second
 * disc, and still no wheel. The main disc turns about an off-centre pivot. The pipe bobs, and the
 * horizontal switch slides over a wider span, with every loop stopping at the end of a cycle once
 * isAnimated() is false.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.torromex.common.ScaleHelper;

public class Engine19_2Controller extends Engine19Controller
{
    /**
     * Order matters to the index getters: 0 pipe, 1 back plate, 2 main disc, 3 rotating switch, 4
     * level arrow, 5 horizontal switch, 6 second disc.
     */
    private static final String[] TEXTURES_PATHS = new String[]{
            "sprites/digger/engine/engine_45/en45_el1.png",
            "sprites/digger/engine/engine_45/en45_el3.png",
            "sprites/digger/engine/engine_45/en45_el4.png",
            "sprites/digger/engine/engine_45/en45_el5.png",
            "sprites/digger/engine/engine_45/en45_el6.png",
            "sprites/digger/engine/engine_45/en45_el7.png",
            "sprites/digger/engine/engine_45/en45_el8.png"};

    public Engine19_2Controller(AssetManager manager)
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
        // Bottom centre of the pipe, 6 scaled units left of the group's centre and 60 up, given
        // already scaled.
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
        // -1 leaves the wheel out, so its field stays null.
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
        // The same point for every number; only arrow 0 exists here.
        return new Vector2(63f, 50f);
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
        // The centre of a 26-unit disc is 13,13, so this pivot at 8.5,17.5 makes the disc swing
        // around that point instead of spinning in place.
        return new Vector2(8.5f, 17.5f);
    }

    @Override
    protected int getSecondRotatingDiscIndex()
    {
        // Index 6 adds the second disc, which the base draws at 33,34 with size 13.
        return 6;
    }

    @Override
    protected void animatePipe()
    {
        if (pipe != null && !pipe.hasActions())
        {
            // Each step takes 0.1–0.5 s, down by scale(8) then back up, returning the pipe to its
            // start every cycle.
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

            // Right 24, left 42, right 18 nets zero, with the far left point 18 units left of
            // start. Speeds are 24/0.57 ≈ 42.1, 42 and 18/0.43 ≈ 41.9 units per time, so the
            // motion is almost even.
            horizontalSwitch.addAction(Actions.delay(delay, Actions.forever(Actions.sequence(
                    Actions.moveBy(ScaleHelper.scale(24), 0, time * 0.57f),
                    Actions.moveBy(ScaleHelper.scale(-42), 0, time),
                    Actions.moveBy(ScaleHelper.scale(18), 0, time * 0.43f),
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
