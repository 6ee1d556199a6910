/*
 * Wraps a libGDX ParticleEffect as a scene2d actor that ignores touches and draws the effect at
 * its own centre. Playback state lives in isPlay: start sets it, and act updates the effect each
 * frame using the delta times timeCoefficient. When playing and the effect completes, act restarts
 * it if repeatable, or otherwise clears isPlay and runs onComplete once.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.torromex.common.ScaleHelper;
import com.torromex.utils.delegates.DelegateHelper;

public class ParticleActor extends Actor {

    /**
     * Set only by start and cleared by stop or by a non-repeatable completion; act updates the
     * effect whether or not this flag is set.
     */
    private boolean isPlay = false;

    private Runnable onComplete;

    /**
     * Multiplier applied to the update delta of the effect
     */
    private float timeCoefficient = 1.0f;

    /**
     * Is animation repeatable
     */
    private boolean isContinous = true;

    private ParticleEffect particleEffect;

    public float getTimeCoefficient() {
        return timeCoefficient;
    }

    public void setTimeCoefficient(float timeCoefficient) {
        this.timeCoefficient = timeCoefficient;
    }

    public ParticleActor(ParticleEffect particleEffect) {
        this.particleEffect = particleEffect;
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The actor is forced to a scaled 4 by 4 size on every draw, which overrides any size set
        // from outside.
        ScaleHelper.setSize(this, 4f, 4f);
        particleEffect.draw(batch);
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // The actor's centre is converted to the parent's coordinate space because the effect
        // draws with the parent's batch transform rather than the actor's local one.
        Vector2 coordinates = localToParentCoordinates(new Vector2(getWidth() / 2, getHeight() / 2));

        particleEffect.setPosition(coordinates.x, coordinates.y);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isPlay && particleEffect.isComplete()) {
            if (isContinous) {
                particleEffect.start();
            }
            else {
                isPlay = false;
                DelegateHelper.run(onComplete);
                // Returning here skips the final update, so the completing frame does not advance
                // the finished effect.
                return;
            }
        }
        particleEffect.update(delta * timeCoefficient);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        particleEffect.scaleEffect(scale);
    }

    public void start() {
        // A second start while already playing does not restart the effect from the beginning.
        if (!isPlay) {
            particleEffect.start();
        }
        isPlay = true;
    }

    public void reset() {
        particleEffect.reset(false);
    }

    public void stop() {
        isPlay = false;
    }

    public void allowCompletion() {
        particleEffect.allowCompletion();
    }

    public boolean isComplete() {
        return particleEffect.isComplete();
    }

    /**
     * Controls whether act restarts the whole effect, unlike setContinous, which sets each
     * emitter's own continuous flag.
     */
    public void setRepeatable(boolean isContinous) {
        this.isContinous = isContinous;
    }

    public void setContinous(boolean continuous) {
        for (ParticleEmitter particleEmitter : new Array.ArrayIterator<>(particleEffect.getEmitters())) {
            particleEmitter.setContinuous(continuous);
        }
    }

    public void setOnComplete(Runnable onComplete) {
        this.onComplete = onComplete;
    }
}
