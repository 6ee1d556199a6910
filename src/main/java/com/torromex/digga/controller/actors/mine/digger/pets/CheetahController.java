/*
 * Builds the cheetah pet's on-screen group around a Spine skeleton loaded from
 * spines/pets/cheetah.json, starting on the looping IDLE animation. When the active pet is a
 * cheetah, the constructor subscribes to its boost-changed event. On each event it switches, on
 * the render thread, to BOOST while the mining or digging count is positive, and back to IDLE
 * otherwise. setAnimation restarts the requested animation on track 0 every time it is called.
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
import com.torromex.digga.model.pets.entities.kinds.CheetahPet;
import com.torromex.digga.model.pets.entities.kinds.Pet;

/**
 * Class to implement cheetah pet actor
 */
public class CheetahController extends Group {

    /**
     * Animations for cheetah
     */
    public enum Animation {
        /**
         * Each constant holds the animation name passed to the Spine animation state.
         */
        IDLE("idle"),
        START("start"),
        BOOST("boost");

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
    public CheetahController(AssetManager assetManager) {
        ScaleHelper.setSize(this, WIDTH, HEIGHT);

        // Creating atlas pack from file
        if (!assetManager.isLoaded("spines/pets/cheetah.atlas")) {
            // The atlas is loaded synchronously when it is not already loaded, so the get below
            // finds it.
            assetManager.load("spines/pets/cheetah.atlas", TextureAtlas.class);
            assetManager.finishLoadingAsset("spines/pets/cheetah.atlas");
        }

        TextureAtlas atlas = assetManager.get("spines/pets/cheetah.atlas", TextureAtlas.class);

        // Creating engine Json loader
        SkeletonJson json = new SkeletonJson(atlas);

        json.setScale(ScaleHelper.scale(0.25f));

        // Loads the skeleton data
        SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("spines/pets/cheetah.json"));

        // Creates the SkeletonActor
        Skeleton skeleton = new Skeleton(skeletonData);
        AnimationStateData stateData = new AnimationStateData(skeletonData);

        AnimationState state = new AnimationState(stateData);

        actor = new SkeletonActor(new SkeletonRenderer(), skeleton, state);

        // The skeleton's centre is placed at the group's horizontal middle, 26 scaled units up.
        actor.setPosition(getWidth() / 2f, ScaleHelper.scale(26), Align.center);
        addActor(actor);

        // Set default animation
        setAnimation(Animation.IDLE);

        Pet activePet = CoreManager.getInstance().getPetManager().getState().getActivePet();

        if (activePet == null) {
            return;
        }

        // The kind is checked through the pet data before the cast below; pets of other kinds get
        // no subscription.
        if (activePet.getData().getKind() != Pet.Kind.CHEETAH) {
            return;
        }

        ((CheetahPet)activePet)
            .getBoostChangedEvent()
            .subscribe((e) -> {
                // postRunnable moves the animation switch onto the libGDX render thread, where it
                // runs on the next frame.
                Gdx.app.postRunnable(() -> {
                    CheetahPet cheetahPet = ((CheetahPet)activePet);

                    // A count above zero on either side selects BOOST. For example, mining 0 and
                    // digging 2 still gives BOOST; both at 0 gives IDLE.
                    if (cheetahPet.getMiningCount() > 0 || cheetahPet.getDiggingCount() > 0) {
                        setAnimation(Animation.BOOST);
                    } else {
                        setAnimation(Animation.IDLE);
                    }
                });
            });

        // The early returns above skip this line, so without an active cheetah the group stays
        // touchable.
        setTouchable(Touchable.disabled);
    }

    /**
     * Method to set specific animation for pet
     *
     * @param animation type of animation
     */
    public void setAnimation(Animation animation) {
        // There is no check for an animation that is already playing, so each call restarts the
        // animation from its first frame.
        if (actor == null) {
            return;
        }

        // Set animation
        actor
            .getAnimationState()
            .setAnimation(0, animation.name, true);
    }
}
