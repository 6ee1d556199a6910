/*
 * Shows the Turtle pet as a Spine turtle above a PartedProgress bar that tracks the pet's timer.
 * Each frame, act divides the active TurtlePet's active timer by its maximum and passes the ratio
 * to the bar. At construction it subscribes to the pet's reward event, and each reward plays a
 * random one of four tap animations on the render thread before the turtle falls back to looping
 * idle. The group is sized before its children are created so they can be centred on it.
 */
package com.torromex.digga.controller.actors.mine.digger.pets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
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
import com.torromex.digga.model.pets.entities.kinds.Pet;
import com.torromex.digga.model.pets.entities.kinds.TurtlePet;
import com.torromex.digga.view.pets.PartedProgress;

public class TurtleController extends Group {

    private final static float HEIGHT = 140;
    private final static float WIDTH = 100;

    private PartedProgress progress;
    private SkeletonActor actor;
    private AssetManager assetManager;

    public TurtleController(AssetManager assetManager) {
        // Set before createViews because the skeleton and bar positions are derived from this
        // width.
        ScaleHelper.setSize(this, WIDTH, HEIGHT);
        this.assetManager = assetManager;
        createViews();
        setTouchable(Touchable.disabled);

        Pet activePet = CoreManager.getInstance().getPetManager().getState().getActivePet();

        if (activePet != null) {
            if (activePet instanceof TurtlePet) {
                ((TurtlePet) activePet).getRewardEvent().subscribe(aVoid -> {
                    Gdx.app.postRunnable(() -> {
                        setAnimation(Animation.getRandomTap());
                    });
                });

                setTouchable(Touchable.disabled);
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        Pet activePet = CoreManager.getInstance().getPetManager().getState().getActivePet();

        if (activePet != null) {
            if (activePet instanceof TurtlePet) {
                TurtlePet pet = (TurtlePet) activePet;
                // The ratio is recomputed every frame, so the bar follows the timer without any
                // event.
                setValue(pet.getActiveTimer() / pet.getMaxTimer());
            }
        }
    }

    /**
     * Only the progress bar is hidden. The turtle stays visible.
     */
    public void hideUi() {
        progress.setVisible(false);
    }

    public void showUi() {
        progress.setVisible(true);
    }

    /**
     * Any clip plays once and then hands over to looping idle. Even the initial IDLE request runs
     * idle once before the queued looping idle takes over.
     */
    public void setAnimation(Animation animation) {

        if (actor == null) {
            return;
        }

        AnimationState.TrackEntry track = actor.getAnimationState().getCurrent(0);

        if (track != null) {
            // A tap that repeats the current clip is dropped. For example, if TAP_2 is still
            // playing and TAP_2 is drawn again, nothing restarts.
            if (track.getAnimation().getName().equals(animation.name)) {
                return;
            }
        }

        actor.getAnimationState().setAnimation(0, animation.name, false);
        float duration = actor.getAnimationState().getCurrent(0).getAnimation().getDuration();
        // The delay equals the clip's duration, so idle begins once the clip has finished.
        actor.getAnimationState().addAnimation(0, Animation.IDLE.name, true, duration);
    }

    private void setValue(float value) {
        progress.setValue(value);
    }

    private void createViews() {
        // Create spine render actor
        createSkeleton();

        progress = new PartedProgress(assetManager);
        // The bar is centred horizontally at the bottom of the group, beneath the skeleton, which
        // is raised by 26 units.
        progress.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(progress);
    }

    private void createSkeleton() {
        // Loads the turtle atlas synchronously if it is not loaded yet.
        if (!assetManager.isLoaded("spines/pets/turtle.atlas")) {
            assetManager.load("spines/pets/turtle.atlas", TextureAtlas.class);
            assetManager.finishLoadingAsset("spines/pets/turtle.atlas");
        }
        TextureAtlas atlas = assetManager.get("spines/pets/turtle.atlas", TextureAtlas.class);
        SkeletonJson skeletonJson = new SkeletonJson(atlas); // This loads skeleton JSON data, which is stateless.
        skeletonJson.setScale(ScaleHelper.scale(0.25f));
        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("spines/pets/turtle.json"));

        Skeleton skeleton = new Skeleton(skeletonData); // Skeleton holds skeleton state (bone positions, slot attachments, etc).

        AnimationStateData stateData = new AnimationStateData(skeletonData);

        AnimationState animationState = new AnimationState(stateData);

        actor = new SkeletonActor(new SkeletonRenderer(), skeleton, animationState);

        actor.setPosition(getWidth() / 2, ScaleHelper.scale(26), Align.bottom);

        addActor(actor);

        setAnimation(Animation.IDLE);
    }

    /**
     * Each constant's name field is the animation name in the turtle's Spine data.
     */
    public enum Animation {
        IDLE("idle"),
        TAP_1("tap_1"),
        TAP_2("tap_2"),
        TAP_3("tap_3"),
        TAP_4("tap_4");

        String name;

        Animation(String name) {
            this.name = name;
        }

        /**
         * Chooses among the four tap clips with equal odds.
         */
        public static Animation getRandomTap() {
            Animation[] taps = new Animation[]{
                    TAP_1,
                    TAP_2,
                    TAP_3,
                    TAP_4
            };

            // MathUtils.random(3) is inclusive, so the index is 0 to 3 and every tap can be
            // picked.
            return taps[MathUtils.random(taps.length - 1)];
        }
    }

}
