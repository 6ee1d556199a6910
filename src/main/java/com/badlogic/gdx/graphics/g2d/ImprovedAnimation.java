package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * An Animation whose LOOP_RANDOM mode never shows the same frame twice in a row; every other mode
 * plays as libGDX's Animation.
 */
public class ImprovedAnimation<T> extends Animation<T> {
    private int lastFramePeriod = -1;
    private int lastRandomFrame = 0;

    public ImprovedAnimation(float frameDuration, Array<? extends T> keyFrames, PlayMode playMode) {
        super(frameDuration, keyFrames, playMode);
    }

    @Override
    public int getKeyFrameIndex(float stateTime) {
        int frameCount = getKeyFrames().length;
        if (getPlayMode() != PlayMode.LOOP_RANDOM || frameCount < 2) {
            return super.getKeyFrameIndex(stateTime);
        }

        int framePeriod = (int) (stateTime / getFrameDuration());
        if (framePeriod != lastFramePeriod) {
            // A random frame other than the last one: draw from the remaining frameCount - 1.
            int next = MathUtils.random(frameCount - 2);
            lastRandomFrame = next >= lastRandomFrame ? next + 1 : next;
            lastFramePeriod = framePeriod;
        }
        return lastRandomFrame;
    }
}
