/*
 * Wraps an actor in a slide-to-activate control. The actor rests at moveOffset and can be dragged
 * only within a range that runs from 0 to twice that offset. Dragging it to exactly x = 0 and
 * releasing notifies all registered listeners and slides the actor back. Releasing anywhere else
 * plays a hint animation that moves it to 0 and back. Resizing or changing the offset cancels
 * running actions and puts the actor back at rest.
 */
package com.torromex.digga.view;

import com.annimon.stream.Stream;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;

import java.util.LinkedList;

public class MovableButton extends Group {

    private LinkedList<MovableButtonListener> movableButtonListeners;

    private float startX;
    private float moveOffset;
    private Actor actor;

    public MovableButton(Actor actor) {
        super();

        movableButtonListeners = new LinkedList<>();

        // Negative by default, so the actor rests 15 units to the left and is dragged right to
        // activate.
        moveOffset = -15;

        this.actor = actor;
        actor.setTouchable(Touchable.enabled);
        this.actor.addListener(new DragListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Ignores touches while a slide or hint is running, so a drag cannot fight the
                // actions.
                if (actor.hasActions()) {
                    return false;
                } else {
                    startX = x;
                    return super.touchDown(event, x, y, pointer, button);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Only an exact 0 counts; the drag clamp makes this reachable by pushing past the
                // right end of the range.
                if (actor.getX() == 0) {
                    Stream.of(movableButtonListeners).forEach(MovableButtonListener::activate);
                    // Slides back to rest over 0.3 seconds after notifying the listeners.
                    actor.addAction(Actions.moveTo(moveOffset, 0, 0.3f, Interpolation.pow2));
                } else {
                    jumpAnimation();
                }
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void drag(InputEvent event, float x, float y, int pointer) {
                super.drag(event, x, y, pointer);
                // Moves by the pointer's offset from the touch-down point, in the actor's own
                // coordinates.
                float diff = x - startX;
                float newX = actor.getX() + diff;
                // With offset -15 the range is [-30, 0]; with a positive offset it mirrors to [0,
                // 2 * offset].
                float min = Math.min(moveOffset * 2, 0);
                float max = Math.max(moveOffset * 2, 0);
                if (newX < min) {
                    newX = min;
                } else if (newX > max) {
                    newX = max;
                }
                actor.setX(newX);
            }
        });

        addActor(actor);

        resetActor();
    }

    public boolean addListener(MovableButtonListener listener) {
        // Rejects null and duplicates, and returns whether the listener was added.
        if (listener != null && !movableButtonListeners.contains(listener)) {
            movableButtonListeners.add(listener);
            return true;
        }
        return false;
    }

    public boolean removeListener(MovableButtonListener listener) {
        return movableButtonListeners.remove(listener);
    }

    public float getMoveOffset() {
        return moveOffset;
    }

    public void setMoveOffset(float offset) {
        moveOffset = offset;
        resetActor();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        resetActor();
    }

    private void resetActor() {
        // Clears any running slide first, so a pending action cannot move the actor away from its
        // reset position.
        actor.clearActions();
        actor.setSize(getWidth(), getHeight());
        actor.setPosition(moveOffset, 0);
    }

    private void jumpAnimation() {
        // Visits 0 and then returns to rest, 0.25 seconds each way, to hint at the direction to
        // drag.
        actor.addAction(Actions.sequence(Actions.moveTo(0, actor.getY(), 0.25f, Interpolation.pow2),
                Actions.moveTo(moveOffset, actor.getY(), 0.25f, Interpolation.pow2)));
    }

    public interface MovableButtonListener {
        void activate();
    }
}
