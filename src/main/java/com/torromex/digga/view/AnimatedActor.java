/*
 * An image that plays a looping frame animation while it is playing. act advances the actor's own
 * clock and swaps the drawable's region for the matching frame. pause keeps the clock where it is.
 * stop resets the clock to zero, but the frame on screen stays until playback resumes.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.graphics.g2d.ImprovedAnimation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class AnimatedActor extends Image {

    private ImprovedAnimation<TextureRegion> animation;
    private float stateTime = 0.0F;
    private boolean playing;

    public AnimatedActor(ImprovedAnimation<TextureRegion> animation) {
        super(animation.getKeyFrame(0f));
        this.animation = animation;
        playing = false;
    }

    @Override
    public void act(float deltaTime) {
        // Returning early also skips super.act, so actions attached to this actor do not run while
        // it is paused or stopped.
        if (!playing) {
            return;
        }

        stateTime += deltaTime;
        TextureRegion currentFrame = animation.getKeyFrame(stateTime, true);
        ((TextureRegionDrawable) getDrawable()).setRegion(currentFrame);
        super.act(deltaTime);
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        stateTime = 0f;
    }
}
