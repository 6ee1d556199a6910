/*
 * Shows a Spine wooden-box skeleton with an idle loop and four numbered one-shot animations. It
 * also shows an overlay image that appears while the game state says a monster is active. The
 * animation and mix setup comes through the prepare hooks that the base actor calls. Changes to
 * the monster flag come from an event subscription and are applied on the render thread.
 * currentAnimation records the last kind that setAnimation(Kind) reports as applied.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.view.spine.BaseSpineActor;
import com.torromex.digga.view.spine.SkeletonAnimationKind;

public class MineBoxView extends BaseSpineActor {

    public enum Kind implements SkeletonAnimationKind {
        /**
         * Each key matches the animation name that is passed to setupState and setMix below.
         */
        IDLE("idle"),
        ONE("1"),
        TWO("2"),
        THREE("3"),
        FOUR("4");

        private String key;

        Kind (String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    private static final String SKELETON_PATH = "spines/woodbox/woodbox.json";
    private static final String ATLAS_PATH = "spines/woodbox/woodbox.atlas";
    /**
     * Scaled once, when the class loads, by the shared scale helper.
     */
    private static final float SKELETON_SCALE = ScaleHelper.scale(0.35f);

    private Kind currentAnimation = Kind.IDLE;
    private Image monstered;


    public MineBoxView(AssetManager assetManager) {
        super(assetManager, ATLAS_PATH, SKELETON_PATH, SKELETON_SCALE);
        // Starts the idle loop through the two-argument overload, which leaves currentAnimation at
        // its initial IDLE.
        setAnimation(Kind.IDLE, true);
        monstered = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "minebox_monstered"));
        monstered.setSize(getWidth() * 0.8f, getHeight() * 0.8f);
        monstered.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(monstered);
        // Sets the starting visibility from the current state, because the subscription below only
        // reports later changes.
        monstered.setVisible(CoreManager.getInstance().getGameManager().getState().isMonsterActive());
        CoreManager.getInstance().getGameManager().getState().getMonsterActiveValueChangedEvent()
                .subscribe(b -> {
                    // postRunnable runs the change on the render thread before the next frame, so
                    // the event may fire from any thread.
                    Gdx.app.postRunnable(() -> monstered.setVisible(b));
                });
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Checks for null because the super constructor can run sizeChanged before the overlay
        // image exists.
        if (monstered != null) {
            monstered.setSize(getWidth() * 0.75f, getHeight() * 0.75f);
            monstered.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        }
    }

    public Kind getAnimation() {
        return currentAnimation;
    }

    public void setAnimation(Kind kind) {
        // Records the kind only if the base class reports that it applied it, so getAnimation
        // keeps the last kind that played.
        if (setAnimation(kind, true)) {
            this.currentAnimation = kind;
        }
    }

    @Override
    protected void prepareSkeletonData(SkeletonData skeletonData) {
        // Only IDLE loops; the numbered animations play once.
        setupState(Kind.IDLE, skeletonData, "idle", true);
        setupState(Kind.ONE, skeletonData, "1", false);
        setupState(Kind.TWO, skeletonData, "2", false);
        setupState(Kind.THREE, skeletonData, "3", false);
        setupState(Kind.FOUR, skeletonData, "4", false);
    }

    @Override
    protected void prepareAnimationStateData(AnimationStateData animationStateData) {
        // Pairs not listed below still cross-fade over 0.1 seconds.
        animationStateData.setDefaultMix(0.1f);
        final float mix = 0.1f;
        // Explicit mixes cover the steps idle→1→2→3→4 in order.
        setMix(animationStateData, "idle", "1", mix);
        setMix(animationStateData, "1", "2", mix);
        setMix(animationStateData, "2", "3", mix);
        setMix(animationStateData, "3", "4", mix);
    }
}
