/*
 * Configures the Engine23 layout for one engine. It gives a six-texture table and a non-negative
 * index for every part, so all six kinds of part are built. It also sets the rotor group's size
 * and place, the part positions and an antenna sway pivoted at the foot.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

import static com.badlogic.gdx.math.Interpolation.swing;
import static com.badlogic.gdx.math.Interpolation.swingIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class Engine23_1Controller extends Engine23Controller {

    //region Constants

    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_56/en56_el1.png",
            "sprites/digger/engine/engine_56/en56_el2.png",
            "sprites/digger/engine/engine_56/en56_el3.png",
            "sprites/digger/engine/engine_56/en56_el4.png",
            "sprites/digger/engine/engine_56/en56_el5.png",
            "sprites/digger/engine/engine_56/en56_el6.png"
    };

    //endregion

    //region Views

    public Engine23_1Controller(AssetManager assetManager) {
        super(assetManager);
    }

    //endregion

    @Override
    public int getBaseImageIndex() {
        // Texture use: 0 base, 1 antenna, 2 pump, 3 switcher, 4 other switcher, 5 rotor blade.
        return 0;
    }

    @Override
    protected int getRotorImageIndex() {
        return 5;
    }

    @Override
    protected int getSwitcherImageIndex() {
        return 3;
    }

    @Override
    protected int getOtherSwitcherImageIndex() {
        return 4;
    }

    @Override
    protected int getAntennaImageIndex() {
        return 1;
    }

    @Override
    protected int getPumpImageIndex() {
        return 2;
    }

    @Override
    protected Group prepareRotorGroup() {
        Group g = new Group();
        // A 44 by 38 group centred horizontally at scale(34) height; the base puts one 13 by 13
        // blade in each corner.
        ScaleHelper.setSize(g, 44, 38);
        g.setPosition(getWidth()/ 2f, ScaleHelper.scale(34), Align.center);
        return g;
    }

    @Override
    protected void applyAntennaAction(Actor actor) {
        // Pivot at the bottom centre, so the antenna sways about its foot.
        actor.setOrigin(Align.bottom);

        final float time = MathUtils.random(0.2f, 1.2f);
        // A half swing lasts 0.2 to 1.2 s, and the random sign picks the first lean: direction 1
        // goes to 15 then -15 degrees, direction -1 goes to -15 then 15.
        final int direction = MathUtils.randomSign();

        RepeatAction action = forever(
                sequence(
                        rotateTo(15 * direction, time, swing),
                        rotateTo(-15 * direction, time, swing),
                        run(() -> {
                            // Once isAnimated() is false after a full cycle, the antenna eases
                            // back upright over half the swing time.
                            if (isAnimated()) return;

                            actor.clearActions();
                            actor.addAction(rotateTo(0, time/2f, swingIn));
                        })
                )
        );
        // Clearing first means a call on an antenna that still animates replaces its loop instead
        // of adding a second one.
        actor.clearActions();
        actor.addAction(action);
    }

    @Override
    protected Vector2[] getSwitchersPositions() {
        // These three fill three corners of a 2 by 2 grid with 7-unit spacing near the right edge.
        // The other switcher below takes the fourth corner at (width - 16, 35).
        return new Vector2[] {
                new Vector2(getWidth() - ScaleHelper.scale(23), ScaleHelper.scale(28)),
                new Vector2(getWidth() - ScaleHelper.scale(16), ScaleHelper.scale(28)),
                new Vector2(getWidth() - ScaleHelper.scale(23), ScaleHelper.scale(35))
        };
    }

    @Override
    protected Vector2[] getOtherSwitchersPositions() {
        return new Vector2[] {
                new Vector2(getWidth() - ScaleHelper.scale(16), ScaleHelper.scale(35))
        };
    }

    @Override
    protected Vector2[] getAntennaPositions() {
        // One antenna near each side, both at scale(65) height.
        return new Vector2[] {
                new Vector2(ScaleHelper.scale(17.5f), ScaleHelper.scale(65)),
                new Vector2(getWidth() - ScaleHelper.scale(22f), ScaleHelper.scale(65))
        };
    }

    @Override
    protected Vector2[] getPumpPositions() {
        return new Vector2[] {
                new Vector2(ScaleHelper.scale(14.5f), ScaleHelper.scale(60.5f))
        };
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
