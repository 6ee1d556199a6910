/*
 * Wraps the rocket skeleton, read from a fixed atlas and JSON pair at half scale, in a base actor
 * that plays one animation at a time. The base constructor calls prepareSkeletonData and
 * prepareAnimationStateData, which register the four kinds and set a 0.1 second default crossfade.
 * Only after that does this constructor start the idle loop. The one-argument setAnimation records
 * the requested kind for getAnimation.
 */
package com.torromex.digga.view.rocket;

import com.badlogic.gdx.assets.AssetManager;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.view.spine.BaseSpineActor;
import com.torromex.digga.view.spine.SkeletonAnimationKind;

public class RocketSpine extends BaseSpineActor {

    private static final String ATLAS_PATH = "spines/rocket/skeleton.atlas";
    private static final String SKELETON_PATH = "spines/rocket/skeleton.json";

    private static final float SKELETON_SCALE = ScaleHelper.scale(0.5f);

    /**
     * Assigned after the base constructor returns, so it reads IDLE until setAnimation(Kind) is
     * called; the two-argument base call does not update it.
     */
    private Kind currentAnimation = Kind.IDLE;

    public RocketSpine(AssetManager assetManager) {
        super(assetManager, ATLAS_PATH, SKELETON_PATH, SKELETON_SCALE);
        setAnimation(Kind.IDLE, true);
    }

    public enum Kind implements SkeletonAnimationKind {
        IDLE("idle_mine"),
        ALERT("idle_alert"),
        START("start"),
        ACTIVE("idle_active");

        private String key;

        Kind(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    public Kind getAnimation() {
        return currentAnimation;
    }

    public void setAnimation(Kind animation) {
        // With canBeRepeated true the base call restarts even a playing animation and returns
        // true, so the field is updated on every call.
        if(setAnimation(animation, true)) {
            currentAnimation = animation;
        }
    }


    @Override
    public AnimationState getState() {
        return super.getState();
    }

    @Override
    protected void prepareSkeletonData(SkeletonData skeletonData) {
        setupState(Kind.IDLE, skeletonData, Kind.IDLE.key, true);
        setupState(Kind.ALERT, skeletonData, Kind.ALERT.key, true);
        // START is the only kind registered without looping.
        setupState(Kind.START, skeletonData, Kind.START.key, false);
        setupState(Kind.ACTIVE, skeletonData, Kind.ACTIVE.key, true);
    }

    @Override
    protected void prepareAnimationStateData(AnimationStateData animationStateData) {
        animationStateData.setDefaultMix(0.1f);
    }
}
