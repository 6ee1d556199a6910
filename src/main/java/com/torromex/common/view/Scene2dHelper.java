package com.torromex.common.view;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Pools;

public final class Scene2dHelper {
    private Scene2dHelper() {
    }

    /**
     * Presses and releases the first pointer on the actor's centre, so its click listeners run as
     * if the player had tapped it.
     */
    public static void triggerClick(Actor actor) {
        Vector2 center = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
        fire(actor, InputEvent.Type.touchDown, center);
        fire(actor, InputEvent.Type.touchUp, center);
    }

    private static void fire(Actor actor, InputEvent.Type type, Vector2 stagePosition) {
        InputEvent event = Pools.obtain(InputEvent.class);
        event.setType(type);
        event.setStage(actor.getStage());
        event.setStageX(stagePosition.x);
        event.setStageY(stagePosition.y);
        event.setPointer(0);
        event.setButton(0);
        actor.fire(event);
        Pools.free(event);
    }
}
