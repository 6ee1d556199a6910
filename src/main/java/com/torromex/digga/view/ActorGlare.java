/*
 * A clipping group that runs a repeating glare, in which a tall white strip tilted by -17 degrees
 * moves across the group. In each cycle the strip moves to the left edge over 0.25 s. At the same
 * time it fades to half alpha, and after 0.165 s it fades back to zero. The cycle then waits one
 * second and jumps the strip instantly to the right edge. The move targets come from the size at
 * the moment the action is built, so any change of size or weight rebuilds the strip and restarts
 * the loop.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.ScissorGroup;

public class ActorGlare extends ScissorGroup {

    private Image glare;
    private float weight;

    public ActorGlare() {
        weight = ScaleHelper.scale(28);
        glare = new Image(TextureHelper.singleWhiteTexture());
        glare.setSize(weight, ScaleHelper.scale(100));
        glare.setOrigin(Align.center);
        glare.setRotation(-17);
        glare.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);

        addActor(glare);
        restartGlareAction();
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Strip height is ScaleHelper.scale of the height squared. For example, a group 10 units
        // high gives scale(100), the same as the constructor's default.
        glare.setSize(weight, ScaleHelper.scale(getHeight() * getHeight()));
        glare.setOrigin(Align.center);
        glare.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        restartGlareAction();
    }

    /**
     * Calls sizeChanged directly so the new width reaches the strip and the animation restarts.
     */
    public void setGlareWeight(float weight) {
        this.weight = weight;
        sizeChanged();
    }

    public void startNow() {
        glare.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        restartGlareAction();
    }

    private void restartGlareAction() {
        // Clearing first stops the old loop, whose targets came from the previous size.
        glare.clearActions();
        glare.addAction(Actions.forever(Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(0, getHeight() / 2f, Align.left, 0.25f),
                        Actions.alpha(0.5f, 1f / 12f),
                        Actions.delay(0.165f, Actions.alpha(0, 1f / 12f))
                ),
                Actions.delay(1),
                Actions.moveToAligned(getWidth(), getHeight() / 2f, Align.right)))
        );
    }
}
