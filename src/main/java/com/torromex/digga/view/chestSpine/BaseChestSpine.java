/*
 * Drives a chest skeleton through three registered animations: an idle loop, a tap after which
 * idle is queued again, and an open. The kind last applied is tracked so that, once OPEN is set,
 * later TAP requests are dropped. The constructor starts the idle animation.
 */
package com.torromex.digga.view.chestSpine;

import com.badlogic.gdx.assets.AssetManager;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.torromex.digga.view.spine.BaseSpineActor;
import com.torromex.digga.view.spine.SkeletonAnimationKind;

/**
 * A chest skeleton: it idles, shakes when tapped and then idles again, and stays open once opened.
 */
public abstract class BaseChestSpine extends BaseSpineActor {

    public enum Kind implements SkeletonAnimationKind {
        IDLE("idle"),
        TAP("tap"),
        OPEN("open");

        private String key;

        Kind(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    /**
     * After a tap it is reset to IDLE as soon as idle is queued, so OPEN is the only kind that
     * blocks taps.
     */
    private Kind currentAnimation = Kind.IDLE;

    protected BaseChestSpine(AssetManager assetManager, String atlasPath, String skeletonPath, float scale) {
        super(assetManager, atlasPath, skeletonPath, scale);
        setAnimation(Kind.IDLE, true);
    }

    /**
     * A tap can be replayed while it is running; an opened chest ignores taps.
     */
    public void setAnimation(Kind kind) {
        if (currentAnimation == Kind.OPEN && kind == Kind.TAP) {
            return;
        }

        // When the base actor returns false, the tracked kind stays as it was.
        if (!setAnimation(kind, kind == Kind.TAP)) {
            return;
        }
        currentAnimation = kind;

        if (kind == Kind.TAP) {
            // The idle loop comes back once the tap has played through.
            Animation tap = getState().getData().getSkeletonData().findAnimation(Kind.TAP.key);
            Animation idle = getState().getData().getSkeletonData().findAnimation(Kind.IDLE.key);
            if (tap != null && idle != null) {
                // Idle is queued on track 0 with a delay equal to the tap's length, never below
                // 0.01 s; for example, after a 0.6 s tap, idle starts at 0.6 s.
                getState().addAnimation(0, idle, true, Math.max(tap.getDuration(), 0.01f));
                currentAnimation = Kind.IDLE;
            }
        }
    }

    @Override
    protected void prepareSkeletonData(SkeletonData skeletonData) {
        setupState(Kind.IDLE, skeletonData, Kind.IDLE.key, true);
        setupState(Kind.TAP, skeletonData, Kind.TAP.key, false);
        setupState(Kind.OPEN, skeletonData, Kind.OPEN.key, false);
    }

    @Override
    protected void prepareAnimationStateData(AnimationStateData animationStateData) {
        // Any change between animations crossfades over 0.1 seconds.
        animationStateData.setDefaultMix(0.1f);
    }
}
