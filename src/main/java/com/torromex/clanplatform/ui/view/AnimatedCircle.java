/*
 * A pulsing marker built from three identical tinted circle images stacked in one group. Each
 * image loops forever: it snaps to full size and zero alpha, then shrinks toward its centre while
 * fading in. Start delays spaced a third of the cycle apart keep the three circles out of phase.
 */
package com.torromex.clanplatform.ui.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class AnimatedCircle extends Group {
    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 1f;
    private static final float DURATION = 2.5f; // seconds

    public AnimatedCircle(IScaleHelper scaleHelper, TextureAtlas atlas, Color color) {
        // Sizes are design units converted by the scale helper; the children use the same 94 by 94
        // so they cover the group.
        scaleHelper.setSize(this, 94, 94);
        for (int i = 0; i < 3; i++) {
            Image underline = new Image(atlas.findRegion("filled_circle"));
            scaleHelper.setSize(underline, 94, 94);
            underline.setColor(color);
            // Alpha is zeroed after the tint so each circle stays invisible during its start
            // delay.
            underline.getColor().a = 0;
            // A centre origin makes the scale actions shrink the circle toward the middle, not
            // toward the lower left corner.
            underline.setOrigin(Align.center);
            addActor(underline);
            // Delays are 0, about 0.83 and about 1.67 seconds; each 2.5 second loop shrinks to 0.1
            // scale while alpha rises to 1.
            underline.addAction(
                    delay(DURATION * i / 3,
                    forever(
                            sequence(
                                    parallel(
                                            scaleTo(MAX_SCALE, MAX_SCALE),
                                            alpha(0)
                                    ),
                                    parallel(
                                            scaleTo(MIN_SCALE, MIN_SCALE, DURATION),
                                            fadeIn(DURATION)
                                    ))))
            );
        }
    }
}
