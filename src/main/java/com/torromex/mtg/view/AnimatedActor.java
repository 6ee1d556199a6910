/*
 * Image that plays an Animation by swapping its drawable's region every frame, hiding itself after
 * one full pass; play() rewinds and shows it again.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class AnimatedActor  extends Image {
    private Animation<TextureRegion> animation;
    private float stateTime = 0;

    public AnimatedActor(Animation<TextureRegion> animation) {
        super(animation.getKeyFrame(0f));
        this.animation = animation;
    }

    @Override
    public void act(float delta) {
        stateTime += delta;
        ((TextureRegionDrawable) getDrawable()).setRegion(animation.getKeyFrame(stateTime, true));
        super.act(delta);

        if (animation.isAnimationFinished(stateTime))
            setVisible(false);
    }

    public void play() {
        stateTime = 0;
        setVisible(true);
    }
}
