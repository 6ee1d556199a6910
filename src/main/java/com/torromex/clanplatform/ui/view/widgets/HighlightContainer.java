/*
 * Wraps one actor with a nine-patch background that stays hidden until setHighlighted(true), and
 * sizes itself to the actor at construction. The background is added first, so it draws beneath
 * the actor. On each resize it is kept centred and enlarged by the padding.
 */
package com.torromex.clanplatform.ui.view.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

public class HighlightContainer extends Group {

    private Image background;
    private boolean highlighted;
    private Actor actor;
    private float horizontalPadding;
    private float verticalPadding;

    public HighlightContainer(NinePatchDrawable highlight, Actor actor) {
        super();
        highlighted = false;
        horizontalPadding = 0;
        verticalPadding = 0;

        background = new Image(highlight);
        background.setVisible(false);
        addActor(background);

        this.actor = actor;
        // The actor's size is read once here, before the actor is added. Later size changes to the
        // actor are not picked up by this class.
        setSize(actor.getWidth(), actor.getHeight());

        addActor(actor);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        // Padding is the total extra size, and centring splits it evenly. A horizontal padding of
        // 10 on a 100-wide container gives a 110-wide background that extends 5 past each side.
        background.setSize(width + horizontalPadding, height + verticalPadding);
        background.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
    }

    public void setHighlightPadding(float horizontal, float vertical) {
        this.horizontalPadding = horizontal;
        this.verticalPadding = vertical;

        // Re-applies the current size so the new padding takes effect at once.
        setSize(getWidth(), getHeight());
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        background.setVisible(highlighted);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public Actor getActor() {
        return actor;
    }

}
