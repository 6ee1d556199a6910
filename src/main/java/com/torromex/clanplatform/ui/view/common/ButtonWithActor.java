/*
 * Extends the white rounded button so any actor can replace its text: setActor hides the label and
 * centres the actor on the button face, and removeActor undoes both.
 */
package com.torromex.clanplatform.ui.view.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

public class ButtonWithActor extends RoundedWhiteButton {
    private Actor actor;

    public ButtonWithActor(String label, float width) {
        super(label, width);
    }

    public void setActor(Actor actor) {
        getLabel().setVisible(false);
        this.actor = actor;

        actor.setPosition(getWidth() / 2, getButtonYCenter(), Align.center);
        // Touch stays with the button rather than its content.
        actor.setTouchable(Touchable.disabled);

        addActor(actor);
    }

    public void removeActor() {
        if (actor != null) {
            removeActor(actor);
        }
        actor = null;
        getLabel().setVisible(true);
    }
}
