/*
 * A single bubble sprite. When moved, it jumps to a start point, takes a random scale and slides
 * toward an end point, fading in to a random partial alpha and back out over the same time. When
 * the sequence ends, it emits itself on an observable so that its owner can reclaim it.
 */
package com.torromex.digga.controller.actors.energyPipe;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.common.ScaleHelper;

import rx.Observable;
import rx.subjects.PublishSubject;

public class EnergyPipeBubbleActor extends Image {
    /**
     * White with zero alpha, so every move starts and ends invisible.
     */
    private static final Color WHITE_CLEAR = new Color(0xFFFFFF00);

    private boolean onMove;
    private PublishSubject<EnergyPipeBubbleActor> onMoveEndEvent = PublishSubject.create();

    public boolean isOnMove() {
        return onMove;
    }

    private void setOnMove(boolean newState) {
        // Only real transitions count, so a repeated false never emits a second end event for the
        // same move.
        if (onMove == newState) {
            return;
        }

        onMove = newState;
        if (!newState) {
            onMoveEndEvent.onNext(this);
        }
    }

    public EnergyPipeBubbleActor(TextureRegion textureRegion) {
        super(textureRegion);

        ScaleHelper.setSize(this, 5, 5);
    }

    Observable<EnergyPipeBubbleActor> getOnMoveEndEvent() {
        return onMoveEndEvent;
    }

    void move(float startX, float startY, float endX, float endY, float speed) {
        setOnMove(true);
        setPosition(startX, startY);
        setScale(MathUtils.random(0.6f, 0.9f));
        setColor(WHITE_CLEAR);

        MoveByAction moveAction = generateMoveAction(startX, startY, endX, endY, speed);
        // The alpha action is sized to the move's duration, so fading and movement finish together
        // before the run action clears the flag.
        Action sequence = Actions.sequence(
                Actions.parallel(
                        generateAlphaAction(moveAction.getDuration()),
                        moveAction
                ),
                Actions.run(() -> setOnMove(false))
        );
        addAction(sequence);
    }

    private Action generateAlphaAction(float time) {
        // Fade-in and fade-out each take 30–50% of the time, so the middle delay is never
        // negative; e.g. time 2 s, fade-in 0.8, fade-out 0.6 gives a 0.6 s hold.
        float fadeInDuration = MathUtils.random(0.3f, 0.5f) * time;
        float fadeOutDuration = MathUtils.random(0.3f, 0.5f) * time;
        Action colorChanger = Actions.sequence(
                Actions.color(new Color(1.0f, 1.0f, 1.0f, MathUtils.random(0.3f, 0.6f)), fadeInDuration),
                Actions.delay(time - fadeInDuration - fadeOutDuration),
                Actions.color(WHITE_CLEAR, fadeOutDuration)
        );
        return colorChanger;
    }

    private MoveByAction generateMoveAction(float startX, float startY, float endX, float endY, float speed) {
        float horizontalMoveVector = endX - startX;
        // Duration uses only horizontal distance divided by speed; e.g. 60 units at speed 20 gives
        // 3 s, and a zero horizontal distance gives a zero-length move.
        MoveByAction moveByAction = Actions.moveBy(horizontalMoveVector, endY - startY,
                Math.abs(horizontalMoveVector) / speed);

        return moveByAction;
    }

}
