/*
 * Configures the engine with seven textures, including a wheel and two level arrows but no second
 * disc. The pipe is drawn but never moves, since animatePipe is empty. Only the horizontal switch
 * gets a subclass motion, a long slide that stops at the end of a cycle once isAnimated() is
 * false.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.torromex.common.ScaleHelper;

public class Engine19_3Controller extends Engine19Controller
{
    /**
     * Order matters to the index getters: 0 pipe, 1 wheel, 2 back plate, 3 main disc, 4 rotating
     * switch, 5 level arrow, 6 horizontal switch.
     */
    private static final String[] TEXTURES_PATHS = new String[]{
            "sprites/digger/engine/engine_46/en46_el1.png",
            "sprites/digger/engine/engine_46/en46_el2.png",
            "sprites/digger/engine/engine_46/en46_el3.png",
            "sprites/digger/engine/engine_46/en46_el4.png",
            "sprites/digger/engine/engine_46/en46_el5.png",
            "sprites/digger/engine/engine_46/en46_el6.png",
            "sprites/digger/engine/engine_46/en46_el7.png"};

    public Engine19_3Controller(AssetManager manager)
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
        return 2;
    }

    @Override
    protected int getPipeIndex()
    {
        return 0;
    }

    @Override
    protected Vector2 getPipePosition()
    {
        // The pipe sits 6 scaled units right of the group's centre, not left as in the other
        // variants, and 60 up.
        return new Vector2(getWidth() / 2 + ScaleHelper.scale(6), ScaleHelper.scale(60));
    }

    @Override
    protected int getHorizontalSwitchIndex()
    {
        return 6;
    }

    @Override
    protected int getWheelIndex()
    {
        // Index 1 adds the wheel, which createViews places behind the other parts but in front of
        // the pipe.
        return 1;
    }

    @Override
    protected int getLevelArrowIndex()
    {
        return 5;
    }

    @Override
    protected Vector2 getLevelArrowPosition(int number)
    {
        // Same point for both arrows; createViews shifts arrow 1 by 4.5, giving x 61.5 and 66
        // before scaling.
        return new Vector2(61.5f, 48f);
    }

    @Override
    protected int getLevelArrowQuantity()
    {
        return 2;
    }

    @Override
    protected int getRotatingSwitchIndex()
    {
        return 4;
    }

    @Override
    protected int getMainRotatingDiscIndex()
    {
        return 3;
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
        float centerRadius = getMainRotatingDiscDiameter()/2f;
        // Half of 26 is 13, so this disc spins about its centre.
        return new Vector2(centerRadius, centerRadius);
    }

    @Override
    protected int getSecondRotatingDiscIndex()
    {
        return -1;
    }

    /**
     * Left empty, so the pipe stays where createViews put it.
     */
    @Override
    protected void animatePipe()
    {
    }

    @Override
    protected void animateHorizontalSwitch()
    {
        if (horizontalSwitch != null && !horizontalSwitch.hasActions())
        {
            // Each cycle lasts 2 × time, so 0.6–1.4 s.
            float time = MathUtils.random(0.3f, 0.7f);
            float delay = MathUtils.random(0.2f, 1f);

            // Right 56, left 74, right 18 nets zero. Speeds are 56/0.76 ≈ 73.7, 74 and 18/0.24 =
            // 75 units per time, keeping the slide near even.
            horizontalSwitch.addAction(Actions.delay(delay, Actions.forever(Actions.sequence(
                    Actions.moveBy(ScaleHelper.scale(56), 0, time * 0.76f),
                    Actions.moveBy(ScaleHelper.scale(-74), 0, time),
                    Actions.moveBy(ScaleHelper.scale(18), 0, time * 0.24f),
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
