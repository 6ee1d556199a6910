/*
 * Builds the elephant pet's on-screen group around a Spine skeleton loaded from
 * spines/pets/elephant.json. When the active pet is an elephant, the constructor subscribes to its
 * change event. Each reported boost level (MIN, MEDIUM or MAX) maps to one of three looping idle
 * animations, applied on the render thread. The constructor sets no animation, so until the first
 * event this class has set none.
 */
package com.torromex.digga.controller.actors.mine.digger.pets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.pets.entities.kinds.ElephantPet;
import com.torromex.digga.model.pets.entities.kinds.Pet;

/**
 * Class to implement elephant pet actor
 */
public class ElephantController extends Group {

    /**
     * Animations for elephant
     */
    public enum Animation {
        /**
         * The constants run from the lowest boost level to the highest and select idle_1, idle_2
         * and idle_3 in the skeleton data.
         */
        MINIMAL_BOOST("idle_1"),
        MEDIUM_BOOST("idle_2"),
        MAXIMAL_BOOST("idle_3");

        public String name;

        Animation(String name) {
            this.name = name;
        }
    }

    // Width of actor
    private static final float WIDTH = 140f;

    // Height of actor
    private static final float HEIGHT = 190f;

    // Skeleton actor
    private SkeletonActor actor;

    /**
     * Default constructor
     *
     * @param assetManager manager, that preloaded assets
     */
    public ElephantController(AssetManager assetManager) {
        ScaleHelper.setSize(this, WIDTH, HEIGHT);

        // Creating atlas pack from file
        if (!assetManager.isLoaded("spines/pets/elephant.atlas")) {
            // The atlas is loaded synchronously on first use; finishLoadingAsset blocks so the get
            // below succeeds.
            assetManager.load("spines/pets/elephant.atlas", TextureAtlas.class);
            assetManager.finishLoadingAsset("spines/pets/elephant.atlas");
        }

        TextureAtlas atlas = assetManager.get("spines/pets/elephant.atlas", TextureAtlas.class);

        // Creating engine Json loader
        SkeletonJson json = new SkeletonJson(atlas);

        json.setScale(ScaleHelper.scale(0.25f));

        // Loads the skeleton data
        SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("spines/pets/elephant.json"));

        // Creates the SkeletonActor
        Skeleton skeleton = new Skeleton(skeletonData);
        AnimationStateData stateData = new AnimationStateData(skeletonData);

        AnimationState state = new AnimationState(stateData);

        actor = new SkeletonActor(new SkeletonRenderer(), skeleton, state);

        // The skeleton's centre is placed at the group's horizontal middle, 26 scaled units up.
        actor.setPosition(getWidth() / 2f, ScaleHelper.scale(26), Align.center);
        addActor(actor);

        Pet activePet = CoreManager.getInstance().getPetManager().getState().getActivePet();

        if (activePet == null) {
            return;
        }

        // The kind is checked through the pet data before the cast below; pets of other kinds get
        // no subscription.
        if (activePet.getData().getKind() != Pet.Kind.ELEPHANT) {
            return;
        }

        ((ElephantPet)activePet)
            .getChangeEvent()
            .subscribe((boost) -> {
                // postRunnable defers the switch to the libGDX render thread, where it runs on the
                // next frame.
                Gdx.app.postRunnable(() -> {
                    // A boost value other than these three cases leaves the current animation
                    // unchanged.
                    switch (boost) {
                        case MIN:
                            setAnimation(Animation.MINIMAL_BOOST);
                            break;
                        case MEDIUM:
                            setAnimation(Animation.MEDIUM_BOOST);
                            break;
                        case MAX:
                            setAnimation(Animation.MAXIMAL_BOOST);
                            break;
                    }
                });
            });

        // The early returns above skip this line, so without an active elephant the group stays
        // touchable.
        setTouchable(Touchable.disabled);
    }

    /**
     * Method to set specific animation for pet
     *
     * @param animation type of animation
     */
    public void setAnimation(Animation animation) {
        // Each call restarts the animation from its first frame, even when the same animation is
        // already playing.
        if (actor == null) {
            return;
        }

        // Set animation
        actor
            .getAnimationState()
            .setAnimation(0, animation.name, true);
    }
}
