/*
 * Configures the Engine23 layout for an engine with a five-texture table and no pump.
 * getPumpImageIndex returns -1, so the base skips pumps and never reads getPumpPositions. It also
 * supplies the rotor group, one column of switchers, a single antenna and an antenna sway about an
 * off-centre pivot.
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

public class Engine23_2Controller extends Engine23Controller {

    //region Constants

    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_57/en57_el1.png",
            "sprites/digger/engine/engine_57/en57_el2.png",
            "sprites/digger/engine/engine_57/en57_el3.png",
            "sprites/digger/engine/engine_57/en57_el4.png",
            "sprites/digger/engine/engine_57/en57_el5.png"
    };

    //endregion

    //region Views


    public Engine23_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    //endregion

    @Override
    public int getBaseImageIndex() {
        // Texture use: 0 base, 1 antenna, 2 switcher, 3 other switcher, 4 rotor blade. The table
        // has five entries, so every non-negative index must stay below 5.
        return 0;
    }

    @Override
    protected int getRotorImageIndex() {
        return 4;
    }

    @Override
    protected int getSwitcherImageIndex() {
        return 2;
    }

    @Override
    protected int getOtherSwitcherImageIndex() {
        return 3;
    }

    @Override
    protected int getAntennaImageIndex() {
        return 1;
    }

    @Override
    protected int getPumpImageIndex() {
        // A negative value makes the base leave pumps out entirely.
        return -1;
    }

    @Override
    protected Group prepareRotorGroup() {
        Group g = new Group();
        ScaleHelper.setSize(g, 44, 38);
        // Same 44 by 38 size and centred placement as the Engine23_1Controller rotor group.
        g.setPosition(getWidth()/ 2f, ScaleHelper.scale(34), Align.center);

        return g;
    }

    @Override
    protected void applyAntennaAction(Actor actor) {
        // Pivot at 86% of the width and 5% of the height, near the image's bottom right corner, so
        // the antenna sways about an off-centre foot.
        actor.setOrigin(actor.getWidth() * 0.86f, actor.getHeight() * 0.05f);

        final float time = MathUtils.random(0.2f, 1.2f);
        // A half swing takes 0.2 to 1.2 s and the random sign picks whether it first leans to +15
        // or -15 degrees.
        final int direction = MathUtils.randomSign();

        RepeatAction action = forever(
                sequence(
                        rotateTo(15 * direction, time, swing),
                        rotateTo(-15 * direction, time, swing),
                        run(() -> {
                            // Once isAnimated() is false after a full cycle, the antenna eases
                            // back to 0 over half the swing time.
                            if (isAnimated()) return;

                            actor.clearActions();
                            actor.addAction(rotateTo(0, time/2f, swingIn));
                        })
                )
        );
        // Clearing first makes a call on a running antenna replace its loop rather than stack a
        // second one.
        actor.clearActions();
        actor.addAction(action);
    }

    @Override
    protected Vector2[] getSwitchersPositions() {
        // The switchers form one column scale(17) in from the right edge at heights 33, 27 and 14.
        // The other switcher at 21 fills the gap, giving four slots 6 to 7 units apart.
        return new Vector2[] {
                new Vector2(getWidth() - ScaleHelper.scale(17), ScaleHelper.scale(33)),
                new Vector2(getWidth() - ScaleHelper.scale(17), ScaleHelper.scale(27)),
                new Vector2(getWidth() - ScaleHelper.scale(17), ScaleHelper.scale(14))
        };
    }

    @Override
    protected Vector2[] getOtherSwitchersPositions() {
        return new Vector2[] {
                new Vector2(getWidth() - ScaleHelper.scale(17), ScaleHelper.scale(21))
        };
    }

    @Override
    protected Vector2[] getAntennaPositions() {
        // A single antenna near the left edge.
        return new Vector2[] {
                new Vector2(ScaleHelper.scale(13.5f), ScaleHelper.scale(66))
        };
    }

    @Override
    protected Vector2[] getPumpPositions() {
        // Never read, since the pump index is -1.
        return new Vector2[0];
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
