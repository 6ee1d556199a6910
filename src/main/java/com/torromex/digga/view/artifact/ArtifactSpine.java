/*
 * Spine actor for an artifact part with a single animation kind, IDLE. The caller passes the atlas
 * and skeleton paths, and the base actor receives ScaleHelper.scale(0.5f) as its scale.
 */
package com.torromex.digga.view.artifact;

import com.badlogic.gdx.assets.AssetManager;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.view.spine.BaseSpineActor;
import com.torromex.digga.view.spine.SkeletonAnimationKind;

/**
 * Skeleton of an artifact part; the atlas and skeleton files are chosen by the caller (one pair per
 * part kind).
 */
public class ArtifactSpine extends BaseSpineActor {

    public enum Kind implements SkeletonAnimationKind {
        IDLE("idle");

        private String key;

        Kind(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    public ArtifactSpine(AssetManager assetManager, String atlasPath, String skeletonPath) {
        super(assetManager, atlasPath, skeletonPath, ScaleHelper.scale(0.5f));
    }

    public void setAnimation(Kind kind) {
        setAnimation(kind, true);
    }

    @Override
    protected void prepareSkeletonData(SkeletonData skeletonData) {
        // IDLE is the only kind registered, and it is mapped to the skeleton's "idle" animation,
        // so setAnimation has no other kind to play.
        setupState(Kind.IDLE, skeletonData, Kind.IDLE.key, true);
    }

    @Override
    protected void prepareAnimationStateData(AnimationStateData animationStateData) {
        // Any change between animations crossfades over 0.1 seconds.
        animationStateData.setDefaultMix(0.1f);
    }
}
