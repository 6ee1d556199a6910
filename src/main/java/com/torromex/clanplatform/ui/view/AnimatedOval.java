/*
 * A ripple marker of three stacked oval nine-patch images tinted with one colour. Each image loops
 * forever: it appears at 5% scale fully opaque, grows to full size around its centre while fading
 * out, then waits briefly. Staggered start delays keep the three ovals at different stages of the
 * loop.
 */
package com.torromex.clanplatform.ui.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class AnimatedOval extends Group {
    private static final float MIN_SCALE = 0.05f;
    private static final float MAX_SCALE = 1.0f;
    private static final float DURATION = 2.4f; // seconds

    public AnimatedOval(IScaleHelper scaleHelper, TextureAtlas atlas, Color color) {
        scaleHelper.setSize(this, 175.5f, 66);
        for (int i = 0; i < 3; i++) {
            // A fresh patch is made for each image because the scale and colour calls below change
            // the patch object itself.
            NinePatch background = atlas.createPatch("counter_bg");
            // NinePatch.scale multiplies the patch's edge sizes and padding by the ratio of
            // scaleHelper.scale(3.5f) to scaleHelper.getScale(), on both axes.
            background.scale(
                    scaleHelper.scale(3.5f) / scaleHelper.getScale(),
                    scaleHelper.scale(3.5f) / scaleHelper.getScale()
            );
            // The patch stays white so that the tint comes only from the image colour set below.
            background.setColor(Color.WHITE);
            Image underline = new Image(background);
            scaleHelper.setSize(underline, 175.5f, 66);
            underline.setColor(color);
            // Alpha is zeroed after the tint so each oval stays hidden until its delay ends.
            underline.getColor().a = 0;
            underline.setOrigin(Align.center);
            addActor(underline);
            // Start delays are 0, 0.8 and 1.6 seconds, while each loop lasts 2.4 + 0.3 = 2.7
            // seconds. The ovals therefore keep those offsets within a 2.7 second period.
            underline.addAction(
                    delay(DURATION * i / 3,
                    forever(
                            sequence(
                                    parallel(
                                            scaleTo(MIN_SCALE, MIN_SCALE),
                                            alpha(1)
                                    ),
                                    parallel(
                                            scaleTo(MAX_SCALE, MAX_SCALE, DURATION),
                                            fadeOut(DURATION)
                                    ),
                                    delay(0.3f)
                                    ))
                            )
            );
        }
    }
}
