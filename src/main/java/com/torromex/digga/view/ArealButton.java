/*
 * Centres a button actor over a background image and gives the group the background's size. The
 * group itself is never a hit target, but its children are. The layout is computed once, in the
 * constructor, from the background's size at that moment.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

public class ArealButton extends Group {

    private Image background;
    private Actor button;

    public ArealButton(Image background, Actor button) {
        setTouchable(Touchable.childrenOnly);
        this.background = background;
        this.button = button;

        addActor(background);
        addActor(button);

        updateViews();
    }

    private void updateViews() {
        setSize(background.getWidth(), background.getHeight());
        button.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
    }
}
