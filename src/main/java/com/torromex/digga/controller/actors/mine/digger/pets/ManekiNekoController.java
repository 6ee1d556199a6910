/*
 * Shows the Maneki Neko pet as a Spine cat animation above a small gauge, a percentage label, a
 * collect button and a reward plate. Each frame, act reads the active pet from the core manager.
 * When that pet is a ManekiNekoPet, setValue recolours the gauge and button, resizes the fill,
 * updates the label and refreshes the plate whenever the whole percent changes. Clicking the
 * button plays the tap animation and calls onGrabClick, which collects the pet's reward and passes
 * a coin CollectableObject to the listener given to the constructor. The constructor must size the
 * group before createViews, because child positions are computed from its width and height.
 */
package com.torromex.digga.controller.actors.mine.digger.pets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.digga.controller.objectCollecting.CollectableObjectType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.pets.entities.kinds.ManekiNekoPet;
import com.torromex.digga.model.pets.entities.kinds.Pet;
import com.torromex.digga.view.pets.RewardPlate;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Locale;

public class ManekiNekoController extends Group {

    /**
     * Unscaled design sizes; ScaleHelper converts them to screen units.
     */
    private final static float HEIGHT = 148;
    private final static float WIDTH = 100;
    /**
     * The gauge fill width runs between these bounds, so even an empty box shows a 14-unit stub
     * and a full box never overflows the background.
     */
    private final static float MAX_PROGRESS_WIDTH = 46;
    private final static float MIN_PROGRESS_WIDTH = 14;

    private Image progressBg;
    private Image progress;

    private Image button;
    private Drawable whiteButton;
    private Drawable redButton;

    private NinePatchDrawable yellowProgress;
    private NinePatchDrawable redProgress;

    private Label valueLabel;
    private RewardPlate rewardPlate;

    private AssetManager assetManager;

    private SkeletonActor actor;

    /**
     * Last whole percent shown. It lets setValue refresh the plate only on change, and lets showUi
     * decide whether the plate belongs on screen.
     */
    private int prevPercent;

    /**
     * Receives one coin object per successful collect.
     */
    private Action<CollectableObject> collectListener;

    public ManekiNekoController(AssetManager assetManager, Action<CollectableObject> collectListener) {
        this.assetManager = assetManager;
        this.collectListener = collectListener;

        // Sized first so createViews can centre children using getWidth and getHeight.
        ScaleHelper.setSize(this, WIDTH, HEIGHT);
        createViews();
        // The group itself ignores hits, but children such as the button still receive clicks.
        setTouchable(Touchable.childrenOnly);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The pet state is polled every frame rather than pushed, so the gauge follows any change
        // made elsewhere within one frame.
        Pet activePet = CoreManager.getInstance().getPetManager().getState().getActivePet();

        if (activePet != null) {
            if (activePet instanceof ManekiNekoPet) {
                ManekiNekoPet pet = (ManekiNekoPet) activePet;
                // The cast makes this a floating-point division even if both values are integers.
                // For example, 30 of 60 gives 0.5 rather than 0.
                setValue((float) pet.getCurrentValue() / pet.getBoxCapacity(), pet.calcCurrentValue());
            }
        }
    }

    public void hideUi() {
        progressBg.setVisible(false);
        progress.setVisible(false);
        button.setVisible(false);
        valueLabel.setVisible(false);
        rewardPlate.setVisible(false);
    }

    public void showUi() {
        progressBg.setVisible(true);
        progress.setVisible(true);
        button.setVisible(true);
        valueLabel.setVisible(true);
        // The plate comes back only if the box held something at the last update, which matches
        // the rule setValue uses.
        rewardPlate.setVisible(prevPercent > 0);
    }

    /**
     * Public so callers can drive the cat. A request for the animation already on track 0 is
     * ignored, so the FULL request repeated every frame while the box stays full does not restart
     * it.
     */
    public void setAnimation(Animation animation) {
        boolean loop;

        if (actor == null) {
            return;
        }

        AnimationState.TrackEntry track = actor.getAnimationState().getCurrent(0);

        if (track != null) {
            if (track.getAnimation().getName().equals(animation.name)) {
                return;
            }
        }

        // Only the tap is a one-shot clip. Idle and full loop until replaced.
        loop = animation != Animation.TAP;

        actor.getAnimationState().setAnimation(0, animation.name, loop);
        float duration = actor.getAnimationState().getCurrent(0).getAnimation().getDuration();
        if (animation == Animation.TAP) {
            // After a tap, looping idle is queued with a delay of the tap's duration, so the cat
            // returns to idle once the tap has played.
            actor.getAnimationState().addAnimation(0, Animation.IDLE.name, true, duration);
        }
    }

    /**
     * Value is the fill ratio, where 1 means the box is full, and bigValue is the reward amount
     * shown on the plate.
     */
    private void setValue(float value, BBNumber bigValue) {
        // Below 1 the box is filling, so the gauge is yellow and the button white. At 1 or above,
        // both turn red.
        if (value < 1) {
            progress.setDrawable(yellowProgress);
            button.setDrawable(whiteButton);
        } else {
            progress.setDrawable(redProgress);
            button.setDrawable(redButton);
        }

        // Truncates rather than rounds, so 0.999 shows 99% and only a ratio of at least 1 reaches
        // 100.
        int percent = (int) (value * 100);

        // Skipping unchanged percents avoids rebuilding the plate text every frame.
        if (percent != prevPercent) {
            rewardPlate.setValue(bigValue);
            rewardPlate.setPosition(getWidth() / 2, getHeight(), Align.top);
            // When the percent first reaches 100 or more, the cat switches to its looping full
            // animation.
            if (percent >= 100) {
                setAnimation(Animation.FULL);
            }
        }

        // Tying the plate to progressBg visibility keeps it hidden while hideUi is in effect, even
        // as values keep changing.
        rewardPlate.setVisible(percent > 0 && progressBg.isVisible());
        prevPercent = percent;

        // For example, a percent of 42 renders as "42%". The Locale keeps the formatting
        // independent of device settings.
        valueLabel.setText(String.format(Locale.ENGLISH, "%s%%", percent));

        // Worked example with unit scale: a value of 0.5 gives 23, a value of 0.1 gives 4.6,
        // raised to 14, and a value of 1.2 gives 55.2, capped at 46.
        float progressValue = MathUtils.clamp(ScaleHelper.scale(MAX_PROGRESS_WIDTH) * value, ScaleHelper.scale(MIN_PROGRESS_WIDTH), ScaleHelper.scale(MAX_PROGRESS_WIDTH));
        progress.setWidth(progressValue);
    }

    /**
     * Runs after the tap animation starts, so the cat reacts to every click even when there is
     * nothing to collect.
     */
    private void onGrabClick() {
        Pet activePet = CoreManager.getInstance().getPetManager().getState().getActivePet();

        if (activePet != null) {
            if (activePet instanceof ManekiNekoPet) {
                ManekiNekoPet pet = (ManekiNekoPet) activePet;
                // An empty box yields no coins and leaves the gauge untouched.
                if (pet.getCurrentValue() <= 0) {
                    return;
                }
                pet.collectReward();
                // Refreshes the gauge at once instead of waiting for the next act call.
                setValue((float) pet.getCurrentValue() / pet.getBoxCapacity(), pet.calcCurrentValue());

                DelegateHelper.invoke(collectListener, new CollectableObject() {
                    // The coin icon is looked up once, when the object is built.
                    private TextureRegionDrawable drawable = new TextureRegionDrawable(assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("icon_coin_small"));

                    @Override
                    public Vector2 getAbsolutePos() {
                        // Computed on each call from the controller's centre, so the position
                        // follows the controller if it has moved since the click.
                        return localToStageCoordinates(new Vector2(getWidth() / 2, getHeight() / 2));
                    }

                    @Override
                    public Vector2 getSize() {
                        return new Vector2(ScaleHelper.scale(20), ScaleHelper.scale(20));
                    }

                    @Override
                    public Drawable getDrawable() {
                        return drawable;
                    }

                    @Override
                    public CollectableObjectType getObjectType() {
                        return CollectableObjectType.COIN;
                    }

                    @Override
                    public AnimationKind getAnimationKind() {
                        return AnimationKind.DEFAULT;
                    }

                    @Override
                    public int getQuantity() {
                        // Inclusive range, so each call returns 4 to 8 and repeated calls can
                        // disagree.
                        return MathUtils.random(4, 8);
                    }
                });
            }
        }
    }

    private void createViews() {
        // Create spine render actor
        createSkeleton();

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        NinePatch yellowProgressPatch = atlas.createPatch("pet_yellow_progress");
        NinePatch redProgressPatch = atlas.createPatch("pet_red_progress");

        // Both patches are scaled so their full size matches a 14 by 13 target, which fits the
        // fill inside the background.
        yellowProgressPatch.scale(TextureHelper.calculateNinepatchScale(ScaleHelper.scale(14), yellowProgressPatch.getTotalWidth()),
                TextureHelper.calculateNinepatchScale(ScaleHelper.scale(13), yellowProgressPatch.getTotalHeight()));

        redProgressPatch.scale(TextureHelper.calculateNinepatchScale(ScaleHelper.scale(14), redProgressPatch.getTotalWidth()),
                TextureHelper.calculateNinepatchScale(ScaleHelper.scale(13), redProgressPatch.getTotalHeight()));

        yellowProgress = new NinePatchDrawable(yellowProgressPatch);
        redProgress = new NinePatchDrawable(redProgressPatch);

        progressBg = new Image(atlas.findRegion("pet_maneki_neko_progress"));
        ScaleHelper.setSize(progressBg, 81, 29);
        progressBg.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(progressBg);

        // The fill starts at the minimum width. setValue swaps its drawable and sets its width
        // later.
        progress = new Image();
        progress.setSize(ScaleHelper.scale(14), ScaleHelper.scale(12));
        progress.setPosition(progressBg.getX() + ScaleHelper.scale(6), progressBg.getY() + ScaleHelper.scale(8));
        addActor(progress);

        whiteButton = new TextureRegionDrawable(atlas.findRegion("pet_maneki_neko_white_button"));
        redButton = new TextureRegionDrawable(atlas.findRegion("pet_maneki_neko_red_button"));

        button = new Image();
        ScaleHelper.setSize(button, 33, 33);
        // The top-right corner sits 2 units past the background's right edge and level with its
        // top.
        button.setPosition(progressBg.getRight() + ScaleHelper.scale(2), progressBg.getTop(), Align.topRight);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                setAnimation(Animation.TAP);
                onGrabClick();
            }
        });
        addActor(button);

        valueLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE));
        valueLabel.setFontScale(ScaleHelper.scaleFont(9));
        valueLabel.setAlignment(Align.center);
        // Centred 29 units in from the left of the background and at its vertical middle.
        valueLabel.setPosition(progressBg.getX() + ScaleHelper.scale(29), progressBg.getY(Align.center), Align.center);
        addActor(valueLabel);

        rewardPlate = new RewardPlate(assetManager);
        // Hidden until setValue sees a percent above 0.
        rewardPlate.setVisible(false);
        addActor(rewardPlate);
    }

    private void createSkeleton() {
        // The atlas is loaded synchronously on first use, so the first controller built may block
        // while it loads.
        if (!assetManager.isLoaded("spines/pets/cat.atlas")) {
            assetManager.load("spines/pets/cat.atlas", TextureAtlas.class);
            assetManager.finishLoadingAsset("spines/pets/cat.atlas");
        }
        TextureAtlas atlas = assetManager.get("spines/pets/cat.atlas", TextureAtlas.class);
        SkeletonJson skeletonJson = new SkeletonJson(atlas); // This loads skeleton JSON data, which is stateless.
        // Scale 0.25 shrinks the skeleton's authored size, further adjusted by the screen scale.
        skeletonJson.setScale(ScaleHelper.scale(0.25f));
        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("spines/pets/cat.json"));

        Skeleton skeleton = new Skeleton(skeletonData); // Skeleton holds skeleton state (bone positions, slot attachments, etc).

        AnimationStateData stateData = new AnimationStateData(skeletonData);

        AnimationState animationState = new AnimationState(stateData);

        actor = new SkeletonActor(new SkeletonRenderer(), skeleton, animationState);

        // Centred horizontally, with its base 26 units up so it stands above the gauge.
        actor.setPosition(getWidth() / 2, ScaleHelper.scale(26), Align.bottom);

        addActor(actor);

        // The skeleton takes no input, so clicks over the cat do not reach the button or trigger
        // anything.
        actor.setTouchable(Touchable.disabled);

        setAnimation(Animation.IDLE);
    }

    /**
     * Each constant's name field is the animation name in the cat's Spine data. FULL plays
     * "stop_idle".
     */
    public enum Animation {
        IDLE("idle"),
        TAP("tap"),
        FULL("stop_idle");

        public String name;

        Animation(String name) {
            this.name = name;
        }
    }
}
