/*
 * Gives a pressed actor a tactile look. On touch down it darkens the actor to 95% and moves it 2
 * scaled units down; on touch up it restores the saved position and colour. The saved values live
 * in the listener, and each touchDown overwrites them.
 */
package com.torromex.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class PressListener extends ClickListener {

    private static final float PRESS_OFFSET_X = 0;
    /**
     * The offset is negative because scene2d's y axis points up, so this moves the actor down.
     */
    private static final float PRESS_OFFSET_Y = -ScaleHelper.scale(2);

    private Color color;
    private float xPos;
    private float yPos;

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        Actor listenerActor = event.getListenerActor();
        xPos = listenerActor.getX();
        yPos = listenerActor.getY();
        // A copy is saved because mul on the next line changes the actor's colour object in place.
        color = listenerActor.getColor().cpy();
        listenerActor.getColor().mul(0.95f, 0.95f, 0.95f, 1);
        listenerActor.setPosition(xPos + PRESS_OFFSET_X, yPos + PRESS_OFFSET_Y);
        return super.touchDown(event, x, y, pointer, button);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Restores the values captured at touch down, so any move made by other code while the
        // actor was pressed is overwritten.
        event.getListenerActor().setPosition(xPos, yPos);
        event.getListenerActor().setColor(color);
        super.touchUp(event, x, y, pointer, button);
    }

}
