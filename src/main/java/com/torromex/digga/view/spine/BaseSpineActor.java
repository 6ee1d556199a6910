/*
 * Builds a Spine skeleton actor from an atlas and a JSON file, and lets subclasses map their own
 * animation kinds to animations and loop flags. The constructor loads the atlas if needed and
 * reads the skeleton at the given scale. It then calls prepareAnimationStateData and
 * prepareSkeletonData before creating the AnimationState, so these hooks run before subclass
 * fields are initialised. A kind must be registered through setupState before setAnimation plays
 * it on track 0.
 */
package com.torromex.digga.view.spine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonActor;

public abstract class BaseSpineActor extends Group {
    private SkeletonActor actor;

    /**
     * Keyed by animation kind; a second setupState for the same kind replaces the first.
     */
    ObjectMap<? super SkeletonAnimationKind, StateView> animationStates = new ObjectMap<>();

    protected BaseSpineActor(AssetManager assetManager, String atlasPath, String skeletonPath, float scale) {
        prepareAtlas(assetManager, atlasPath);

        TextureAtlas atlas = assetManager.get(atlasPath, TextureAtlas.class);

        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(scale);

        SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal(skeletonPath));
        Skeleton skeleton = new Skeleton(skeletonData);

        AnimationStateData animationStateData = new AnimationStateData(skeletonData);
        prepareAnimationStateData(animationStateData);
        prepareSkeletonData(skeletonData);

        AnimationState state = new AnimationState(animationStateData);

        actor = new SkeletonActor(new SkeletonRenderer(), skeleton, state);
        // The group has no size yet, so this centres the skeleton on the origin until sizeChanged
        // recentres it.
        actor.setPosition(getWidth(), getHeight() / 2, Align.center);
        addActor(actor);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        actor.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }

    /**
     * Changes current animation. Returns false if the requested animation is already playing
     * and canBeRepeated is false, true otherwise.
     */
    public boolean setAnimation(SkeletonAnimationKind animation, boolean canBeRepeated) {
        StateView state = animationStates.get(animation);
        Animation nextAnimation = state.animation;
        AnimationState.TrackEntry trackEntry = actor.getAnimationState().getCurrent(0);
        // Null when track 0 is empty, for example before the first animation or after
        // stopAnimation.
        Animation currentAnimation = trackEntry == null ? null : trackEntry.getAnimation();

        if (!canBeRepeated && currentAnimation == nextAnimation) {
            return false;
        }

        // A kind whose name was not found in the skeleton returns true without touching the track.
        if (state.animation == null) {
            return true;
        }

        trackEntry = actor.getAnimationState().setAnimation(0, state.animation, state.loop);

        if (currentAnimation != null) {
            // The start offset depends on the animation being replaced and falls back to
            // defaultStartTime, which is 0 unless set.
            trackEntry.setAnimationStart(state.startTimes.get(currentAnimation, state.defaultStartTime));
        }

        if (!state.loop) {
            // Replaces the default end, which is the animation's duration, for non-looping
            // entries.
            trackEntry.setAnimationEnd(9999.f);
        }

        return true;
    }

    public AnimationState getState() {
        return actor.getAnimationState();
    }

    public void stopAnimation() {
        // A mix duration of 0 clears the tracks at once instead of fading them out.
        actor.getAnimationState().setEmptyAnimations(0);
    }

    protected abstract void prepareAnimationStateData(AnimationStateData data);

    protected abstract void prepareSkeletonData(SkeletonData data);

    protected void setMix(AnimationStateData data, String startAnimation, String endAnimation, float duration) {
        Animation from = data.getSkeletonData().findAnimation(startAnimation);
        Animation to = data.getSkeletonData().findAnimation(endAnimation);

        // Unknown names are ignored silently, leaving the default mix for that pair.
        if (from == null || to == null)
            return;

        data.setMix(from, to, duration);
    }

    protected StateView setupState(SkeletonAnimationKind kind, SkeletonData data, String animationName, boolean loop) {
        StateView state = new StateView();
        state.animation = data.findAnimation(animationName);
        state.loop = loop;
        animationStates.put(kind, state);

        return state;
    }

    public static class StateView {
        protected StateView() {
        }

        Animation animation;
        boolean loop;
        float defaultStartTime;

        /**
         * Start offsets keyed by the animation that was playing before this one.
         */
        ObjectFloatMap<Animation> startTimes = new ObjectFloatMap<>();
    }

    private void prepareAtlas(AssetManager assetManager, String atlasPath) {
        if (!assetManager.isLoaded(atlasPath)) {
            assetManager.load(atlasPath, TextureAtlas.class);
            // Blocks until this one asset has loaded, so the get call that follows finds it.
            assetManager.finishLoadingAsset(atlasPath);
        }
    }
}
