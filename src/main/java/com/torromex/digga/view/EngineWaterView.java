/*
 * Slides a water image to the group's right edge and back in a loop while animation is on.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.views.ScissorGroup;

public class EngineWaterView extends ScissorGroup{

    private boolean animated = false;
    private Image water;

    public EngineWaterView(float width, float height, Drawable drawable) {
        setSize(width, height);

        water = new Image(drawable);
        addActor(water);
    }

    public void setAnimated(boolean animated) {
        // Each call picks a new duration of 1.4 to 3.4 seconds, used for both directions. If a
        // loop is already running, no action is added, so the loop keeps its earlier duration and
        // a true call only keeps it going.
        float towardsTime = MathUtils.random(1.4f, 3.4f);
        this.animated = animated;
        if (!water.hasActions()) {
            if (animated) {
                water.addAction(Actions.delay(0.1f, Actions.forever(
                        Actions.sequence(
                                Actions.moveToAligned(getWidth(), 0, Align.bottomRight, towardsTime, Interpolation.pow2),
                                Actions.moveTo(0, 0, towardsTime, Interpolation.pow2),
                                Actions.run(() -> {
                                    // Turning animation off takes effect only here, after a full
                                    // cycle has brought the water back to 0,0.
                                    if (this.animated) return;
                                    water.clearActions();
                                }
        )))));
            }
        }
    }

    public boolean isAnimated() {return animated;}
}
