/*
 * Builds the vial pet's on-screen group: a Spine skeleton plus a mineral icon, a curve, a button
 * that changes the mineral, a shadow, and two labels for the chosen mineral's name and bonus
 * percent. The constructor lays out every view. Only when the active pet is an AlivedVialPet does
 * it fill the views from the pet's chosen resource and subscribe, so that each change-mineral
 * event refreshes them. On every frame, act picks one of two looping animations from the digger's
 * current energy. setAnimation leaves an animation that is already playing on track 0 alone. The
 * button's click handler does not redraw anything itself; the views change only through the
 * change-mineral subscription.
 */
package com.torromex.digga.controller.actors.mine.digger.pets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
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
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.minerals.MineralFactory;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.kinds.AlivedVialPet;
import com.torromex.digga.model.pets.entities.kinds.Pet;

import java.util.Locale;

/**
 * Class to implement alive vial actor
 */
public class AlivedVialController extends Group {

    /**
     * Animations for vial
     */
    public enum Animation {
        /**
         * Each constant holds the animation name passed to the Spine animation state: IDLE plays
         * "idle_stop" and ACTIVE plays "idle".
         */
        IDLE("idle_stop"),
        ACTIVE("idle");

        public String name;

        Animation(String name) {
            this.name = name;
        }
    }

    // Asset manager, that preloaded all assets
    private AssetManager assetManager;

    // Width of actor
    private static final float WIDTH = 120f;

    // Height of actor
    private static final float HEIGHT = 120f;

    // Skeleton actor
    private SkeletonActor actor;

    // Current resource for vial
    private Image mineral;

    // Mineral curve
    private Image curve;

    // Name of resource
    private Label name;

    // Percent
    private Label percent;

    // Change mineral button
    private Image changeMineralButton;

    // Shadow
    private Image shadow;

    /**
     * Default constructor
     *
     * @param assetManager manager, that preloaded assets
     */
    public AlivedVialController(AssetManager assetManager) {
        // This is stored first because createViews and createSkeleton both read their assets
        // through it.
        this.assetManager = assetManager;

        // The size must be set before createViews, which places the skeleton and the mineral icon
        // from getWidth and getHeight.
        ScaleHelper.setSize(this, WIDTH, HEIGHT);

        createViews();

        Pet activePet = CoreManager.getInstance().getPetManager().getState().getActivePet();

        // With no active pet, or one of another kind, no subscription is made. The views keep
        // their placeholders: the generic "mineral" region and labels with null text.
        if (activePet == null || !(activePet instanceof AlivedVialPet)) {
            return;
        }

        ((AlivedVialPet)activePet)
            .getChangeMineralEvent()
            .subscribe(o -> {
                // This runs on each change-mineral event from the pet and redraws the icon, name
                // and bonus.
                updateMineralView();
            });

        // This fills the views now from the resource that is already chosen.
        updateMineralView();
    }

    /**
     * Updates animation depending on digger energy
     *
     * @param delta delta time from previous update call
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        // Energy above zero selects ACTIVE; zero or below selects IDLE. Calling this on every
        // frame does not restart the loop, because setAnimation returns early when that animation
        // is already current.
        if (CoreManager.getInstance().getGameManager().getState().getDigger().getCurrentEnergy() > 0) {
            setAnimation(Animation.ACTIVE);
        } else {
            setAnimation(Animation.IDLE);
        }
    }

    /**
     * Method hide all UI in vial, except main character
     */
    public void hideUi() {
        // Only the six overlay widgets are hidden; the skeleton actor stays visible.
        mineral.setVisible(false);
        name.setVisible(false);
        percent.setVisible(false);
        curve.setVisible(false);
        changeMineralButton.setVisible(false);
        shadow.setVisible(false);
    }

    /**
     * Method shows all UI in vial
     */
    public void showUi() {
        mineral.setVisible(true);
        name.setVisible(true);
        percent.setVisible(true);
        curve.setVisible(true);
        changeMineralButton.setVisible(true);
        shadow.setVisible(true);
    }

    /**
     * Method to set specific animation for pet
     *
     * @param animation type of animation
     */
    public void setAnimation(Animation animation) {
        // This guards calls made before createSkeleton has assigned the skeleton actor.
        if (actor == null) {
            return;
        }

        AnimationState.TrackEntry trackEntry = actor
            .getAnimationState()
            .getCurrent(0);

        // Setting the same animation again would restart it from its first frame on every act
        // call, so it is skipped.
        if (trackEntry != null && trackEntry.getAnimation().getName().equals(animation.name)) {
            return;
        }

        // The animation goes on track 0 with loop set to true, so it repeats until another call
        // replaces it.
        actor
            .getAnimationState()
            .setAnimation(0, animation.name, true);
    }

    /**
     * Method update mineral view
     */
    private void updateMineralView() {
        Pet activePet = CoreManager.getInstance().getPetManager().getState().getActivePet();

        if (activePet == null || !(activePet instanceof AlivedVialPet)) {
            return;
        }

        AlivedVialPet pet = (AlivedVialPet)activePet;
        int resourceId = pet.getChosenResourceId();
        // The chosen id selects the Mineral whose icon, caption and bonus are shown below.
        Mineral resource = MineralFactory.getInstance().getMineralById(resourceId);

        // Update main image
        TextureAtlas spritesPack = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        // findRegion with a name and an index picks the atlas region that matches the mineral's
        // icon name and identifier.
        TextureRegionDrawable mineralRegion = new TextureRegionDrawable(
            spritesPack.findRegion(
                resource.getIconName(),
                resource.getIdentifier()
            )
        );
        mineral.setDrawable(mineralRegion);

        // Update name
        name.setText(LocalizationManager.get(resource.getCaption()));
        // pack resizes the label to fit its new text, so the positioning below uses the real size.
        name.pack();

        // Update percent
        percent.setText(String.format(Locale.ENGLISH, "+%s%%", (int)(pet.getResourceBonus(resourceId) * 100)));
        // The text set just above scales the fractional bonus to a whole percent and truncates it
        // with the int cast. For example, 0.155 gives 15.5, then 15, shown as "+15%"; the doubled
        // percent sign prints a literal %. Percent is then placed again under the name, because
        // packing changed both sizes.
        percent.pack();

        // Update name and label position
        percent.setPosition(name.getX(), name.getY(), Align.topLeft);
    }

    /**
     * Method implements screen creating
     */
    private void createViews() {
        // The skeleton is created first because the mineral step below calls actor.toFront, which
        // needs the actor to exist.
        createSkeleton();

        TextureAtlas spritesPack = (TextureAtlas) assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Mineral
        mineral = new Image(spritesPack.findRegion("mineral"));
        ScaleHelper.setSize(mineral, 16f, 16f);

        // The icon is centred horizontally, 4 scaled units above the group's middle. It is added
        // after the skeleton, and the skeleton is then moved to the front so the vial draws over
        // the icon.
        mineral.setPosition(getWidth() / 2f, getHeight() / 2f + ScaleHelper.scale(4), Align.center);
        addActor(mineral);
        actor.toFront();

        // Curve
        curve = new Image(spritesPack.findRegion("pet_vial_curve"));
        ScaleHelper.setSize(curve, 51f, 36f);

        // The curve's top-left corner is pinned to the mineral's centre, so the curve hangs down
        // and to the right of the icon.
        curve.setPosition(mineral.getX(Align.center), mineral.getY(Align.center), Align.topLeft);
        addActor(curve);

        // Change mineral button
        changeMineralButton = new Image(spritesPack.findRegion("pet_change_resource_button"));
        ScaleHelper.setSize(changeMineralButton, 33f, 33f);

        // The button's top-centre sits at the curve's right edge and bottom, which is the curve's
        // far end.
        changeMineralButton.setPosition(curve.getRight(), curve.getY(), Align.top);
        changeMineralButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The active pet is looked up at click time rather than captured in the
                // constructor. Clicks do nothing unless it is an AlivedVialPet.
                Pet activePet = CoreManager.getInstance().getPetManager().getState().getActivePet();

                if (activePet == null || !(activePet instanceof AlivedVialPet)) {
                    return;
                }

                AlivedVialPet pet = (AlivedVialPet)activePet;

                // No view is refreshed here; updateMineralView runs only through the subscription
                // made in the constructor.
                pet.changeMineral();
            }
        });
        addActor(changeMineralButton);

        // Shadow
        shadow = new Image(spritesPack.createPatch("main_screen_shadow"));
        ScaleHelper.setSize(shadow, 24f, 100f);

        // The 24x100 patch is turned 90 degrees below so that it lies horizontally, and adding its
        // height to x offsets for that turn. It sits 6 scaled units above the button's bottom.
        shadow.setPosition(
                changeMineralButton.getX(Align.right) + shadow.getHeight(),
                changeMineralButton.getY() + ScaleHelper.scale(6),
                Align.bottomRight
        );
        shadow.setRotation(90f);
        // The shadow is not touchable, so it does not catch taps that land over it.
        shadow.setTouchable(Touchable.disabled);
        addActor(shadow);

        // The button is raised above the shadow that was added after it, so it draws on top and
        // wins hit tests.
        changeMineralButton.toFront();

        // Name
        name = new Label(
            null,
            new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), Color.WHITE)
        );
        name.setFontScale(ScaleHelper.scaleFont(9f));
        // The name starts 4 scaled units right of the button, with its bottom 4 units above the
        // button's vertical centre. Its text stays null until updateMineralView sets it.
        name.setPosition(changeMineralButton.getRight() + ScaleHelper.scale(4), changeMineralButton.getY(Align.center) + ScaleHelper.scale(4));
        name.setTouchable(Touchable.disabled);
        addActor(name);

        // Percent
        percent = new Label(
            null,
            new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xeddfc3ff))
        );
        // The colour is an RGBA8888 value. The top-left corner of percent is pinned to the
        // bottom-left corner of name, which places it directly below the name.
        percent.setFontScale(ScaleHelper.scaleFont(10f));
        percent.setAlignment(Align.topLeft);
        percent.setPosition(name.getX(), name.getY(), Align.topLeft);
        percent.setTouchable(Touchable.disabled);
        addActor(percent);
    }

    /**
     * Method create skeleton of vial
     */
    private void createSkeleton() {
        // The atlas is loaded synchronously on first use. finishLoadingAsset blocks until it is
        // ready, so the get below finds it.
        if (!assetManager.isLoaded("spines/pets/vial.atlas")) {
            assetManager.load("spines/pets/vial.atlas", TextureAtlas.class);
            assetManager.finishLoadingAsset("spines/pets/vial.atlas");
        }

        // Creating atlas pack from file
        TextureAtlas atlas = assetManager.get("spines/pets/vial.atlas", TextureAtlas.class);

        // Creating engine Json loader
        SkeletonJson json = new SkeletonJson(atlas);

        // Skeleton coordinates are read at a quarter of their size, then adjusted by the screen
        // scale.
        json.setScale(ScaleHelper.scale(0.25f));

        // Loads the skeleton data
        SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("spines/pets/vial.json"));

        // Creates the SkeletonActor
        Skeleton skeleton = new Skeleton(skeletonData);
        AnimationStateData stateData = new AnimationStateData(skeletonData);

        AnimationState state = new AnimationState(stateData);

        actor = new SkeletonActor(new SkeletonRenderer(), skeleton, state);

        // The skeleton's bottom-centre is placed on the group's horizontal middle, 26 scaled units
        // up.
        actor.setPosition(getWidth() / 2f, ScaleHelper.scale(26), Align.bottom);
        addActor(actor);

        // The skeleton is not touchable, so it does not take clicks.
        actor.setTouchable(Touchable.disabled);

        // Set default animation
        setAnimation(Animation.IDLE);
    }
}
