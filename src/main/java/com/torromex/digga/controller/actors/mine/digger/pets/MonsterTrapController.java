/*
 * Shows the Monster Trap pet as a looping Spine animation with no interactive controls. On
 * creation it starts the empty-trap loop. If the active pet is a MonsterTrapPet, it either
 * switches straight to the caught loop or subscribes to the pet's catch event so the switch
 * happens later. The state is checked only once, at construction, and after that it changes only
 * through that event.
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
import com.torromex.digga.model.pets.PetManager;
import com.torromex.digga.model.pets.entities.kinds.MonsterTrapPet;
import com.torromex.digga.model.pets.entities.kinds.Pet;

public class MonsterTrapController extends Group {
    private SkeletonActor actor;
    private AssetManager assetManager;

    public MonsterTrapController(AssetManager assetManager) {
        this.assetManager = assetManager;
        createViews();
        // The whole group, including the skeleton, ignores input.
        setTouchable(Touchable.disabled);
    }

    /**
     * Every animation here loops. Asking for the one already playing on track 0 does nothing, so
     * repeated catch events do not restart the loop.
     */
    private void setAnimation(Animation animation) {
        if (actor == null) {
            return;
        }

        AnimationState.TrackEntry track = actor.getAnimationState().getCurrent(0);

        if (track != null) {
            if (track.getAnimation().getName().equals(animation.name)) {
                return;
            }
        }

        actor.getAnimationState().setAnimation(0, animation.name, true);
    }

    private void createViews() {

        // Loads the trap atlas synchronously if it is not loaded yet.
        if (!assetManager.isLoaded("spines/pets/trap.atlas")) {
            assetManager.load("spines/pets/trap.atlas", TextureAtlas.class);
            assetManager.finishLoadingAsset("spines/pets/trap.atlas");
        }
        TextureAtlas atlas = assetManager.get("spines/pets/trap.atlas", TextureAtlas.class);
        SkeletonJson skeletonJson = new SkeletonJson(atlas); // This loads skeleton JSON data, which is stateless.
        skeletonJson.setScale(ScaleHelper.scale(0.25f));
        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("spines/pets/trap.json"));

        Skeleton skeleton = new Skeleton(skeletonData); // Skeleton holds skeleton state (bone positions, slot attachments, etc).

        AnimationStateData stateData = new AnimationStateData(skeletonData);

        AnimationState animationState = new AnimationState(stateData);

        actor = new SkeletonActor(new SkeletonRenderer(), skeleton, animationState);

        // No size is set on this group before this point, so its width is 0 here and the skeleton
        // is centred on the group's origin.
        actor.setPosition(getWidth() / 2, ScaleHelper.scale(26), Align.bottom);

        addActor(actor);

        setAnimation(Animation.IDLE);

        PetManager petManager = CoreManager.getInstance().getPetManager();

        // With no active pet, the trap stays in its empty loop and no subscription is made.
        if (!petManager.getState().isAnyPetActive()) {
            return;
        }

        Pet activePet = petManager.getState().getActivePet();

        if (activePet instanceof MonsterTrapPet) {
            MonsterTrapPet pet = (MonsterTrapPet) activePet;

            // A monster caught earlier is shown immediately, without waiting for an event.
            if (pet.isMonsterCatched()) {
                setAnimation(Animation.IDLE_MONSTER);
            } else {
                // The event handler posts the change to the render thread, so the animation state
                // is only touched there, whichever thread fires the event.
                pet.getMonsterCatchEvent().subscribe(aVoid -> Gdx.app.postRunnable(() -> setAnimation(Animation.IDLE_MONSTER)));
            }
        }
    }

    /**
     * The constant names and the Spine names are swapped: IDLE plays "idle_empty" and IDLE_MONSTER
     * plays "idle".
     */
    private enum Animation {
        IDLE("idle_empty"),
        IDLE_MONSTER("idle");

        String name;

        Animation(String name) {
            this.name = name;
        }
    }
}
