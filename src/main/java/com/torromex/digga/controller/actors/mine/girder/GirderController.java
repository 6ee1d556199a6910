/*
 * Drives the girder section shown on levels whose data marks them as girder levels. It stacks a
 * next-location background, a separator, a tappable girder image, an overlay image, three action
 * buttons and a timer. The constructor builds these children and subscribes to level changes and
 * to alpha changes from the easters manager. While the section is visible, act calls
 * updateBreakTime once per second to refresh the timer, girder frame, price and speed-up state;
 * taps, level changes and speed-ups also call it. dispose ends the alpha subscription.
 */
package com.torromex.digga.controller.actors.mine.girder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.BackgroundABLoader;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.AB.ABManager;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.easters.EastersManager;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.level.Level;

import rx.Subscription;

public class GirderController extends Group implements Disposable {

    private static final String LOG_TAG = GirderController.class.getSimpleName();

    /**
     * Seconds between the periodic refreshes run from act.
     */
    private static final float UPDATE_TIMER_PERIOD = 1;

    /**
     * Number of girder frames, looked up as atlas region "girder" with indices 1 to 4.
     */
    private static final int GIRDER_IMAGES_COUNT = 4;

    /**
     * The value -1 matches no frame, so the first updateBreakTime always sets a drawable.
     */
    private int currentGirderIndex = -1;

    private float updateTime = UPDATE_TIMER_PERIOD;

    private boolean animated;

    private AssetManager assetManager;
    private Digger digger;
    private Mine mine;

    private Image speedupSmallIcon;

    private Image gandalfImage;

    private Subscription gandalfChangeSubscription;

    private Image nextLevelBackground;
    private Image girderImage;
    private Action shakeAction;
    private ABManager abManager;

    private GirderTimer timer;

    private CurrencyPlateView currencyPlateView;

    private GirderActionButton speedUpButton;
    private GirderActionButton crystalButton;

    private int locationIndex = -1;

    private EastersManager eastersManager;

    public GirderController(AssetManager assetManager) {
        this.assetManager = assetManager;
        // The height must be set before the create calls, since they place children against it.
        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(409));

        createNextLevelImage();
        createSeparatorImage();
        createGirderImage();
        createGandalfImage();
        createTapButtonImage();
        createCrystalButton();
        createSpeedUpButton();
        createTimer();
        // Moves the image to index 0, below every other child, including the next-level background
        // added first.
        gandalfImage.toBack();


        digger = CoreManager.getInstance().getGameManager().getState().getDigger();
        abManager = CoreManager.getInstance().getAbManager();

        mine = CoreManager.getInstance().getGameManager().getState().getMine();
        mine.getLevelChangedEvent()
                .subscribe(level -> Gdx.app.postRunnable(() -> onLevelChanged(level)));

        eastersManager = CoreManager.getInstance().getEastersManager();
        // The subscription is stored so dispose can end it; alpha values are applied without
        // postRunnable.
        gandalfChangeSubscription = eastersManager.getGandalfAlphaChangeEvent()
                .subscribe(this::updateGandalf);

    }

    public boolean isAnimated() {
        return animated;
    }

    /**
     * Switching off does not remove the shake at once. The loop's run step sees animated is false
     * and stops the shake at the end of its current cycle.
     */
    public void setAnimated(boolean animated) {
        if (this.animated == animated) {
            return;
        }

        this.animated = animated;

        if (animated) {
            startAnimation();
        } else {
            endAnimation();
        }
    }

    @Override
    public void dispose() {
        // Clearing the field makes a repeated dispose call do nothing.
        if (gandalfChangeSubscription != null) {
            gandalfChangeSubscription.unsubscribe();
            gandalfChangeSubscription = null;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // On non-girder levels the group is hidden, so refreshes stop, though super.act still
        // advances child actions.
        if (!isVisible())
            return;

        // The period is added rather than reset, so overshoot carries over. E.g. 0.1 left with
        // delta 0.3 gives -0.2, and the next frame refreshes and sets it to 0.8 before subtracting
        // delta.
        if (updateTime <= 0) {
            updateTime += UPDATE_TIMER_PERIOD;
            updateBreakTime();
        }
        updateTime -= delta;
    }

    private void createNextLevelImage() {
        nextLevelBackground = new Image();
        addActor(nextLevelBackground);
    }

    private void createSeparatorImage() {
        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        TextureRegion region = textureAtlas.findRegion("mine_bg_separator");
        Image separator = new Image(region);
        separator.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(44));
        separator.setY(ScaleHelper.scale(277));
        addActor(separator);
    }

    private void createGirderImage() {
        girderImage = new Image();
        girderImage.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(140));
        girderImage.setY(ScaleHelper.scale(275));
        // Tapping the girder itself counts as a manual dig, just like the click button.
        girderImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onDigButtonPressed();
            }
        });
        addActor(girderImage);
    }

    private void createGandalfImage() {
        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        TextureRegion region = textureAtlas.findRegion("gandalf");
        gandalfImage = new Image(region);
        ScaleHelper.setSize(gandalfImage, 166, 76);
        gandalfImage.setPosition(ScaleHelper.scale(-30), ScaleHelper.scale(252));
        // The image starts fully transparent until an alpha event arrives.
        gandalfImage.getColor().a = 0;
        addActor(gandalfImage);
    }

    private void createTapButtonImage() {
        GirderActionButton clickButton = new GirderActionButton(assetManager, GirderActionButton.Type.Click);
        clickButton.setPosition(getWidth() - ScaleHelper.scale(24), getHeight() - ScaleHelper.scale(161), Align.topRight);
        addActor(clickButton);

        // A centred origin makes the scale and rotation in animateButton pivot around the button's
        // middle.
        clickButton.setOrigin(Align.center);
        clickButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onDigButtonPressed();
                animateButton(clickButton);
            }
        });
    }

    private void createCrystalButton() {
        crystalButton = new GirderActionButton(assetManager, GirderActionButton.Type.Crystal);
        crystalButton.setPosition(ScaleHelper.scale(24), ScaleHelper.scale(146), Align.bottomLeft);
        addActor(crystalButton);
        crystalButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onBuyForCrystalButtonPressed();
            }
        });
        currencyPlateView = new CurrencyPlateView(assetManager);
        currencyPlateView.setPosition(crystalButton.getWidth() / 2, ScaleHelper.scale(33), Align.bottom);
        // The plate is a child of the crystal button, placed in button coordinates, so it moves
        // with the button.
        crystalButton.addActor(currencyPlateView);
    }

    private void createSpeedUpButton() {
        speedUpButton = new GirderActionButton(assetManager, GirderActionButton.Type.Speedup);
        speedUpButton.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(161), Align.top);
        addActor(speedUpButton);
        speedUpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The press is ignored, with no sound, unless the game state currently allows the
                // speed-up.
                if (CoreManager.getInstance().getGameManager().getState().isShouldShowGirderSpeedUp()) {
                    onSpeedUpButtonPressed();
                }
            }
        });

        // The progress region must be set before the first setProgress, or that call returns
        // early.
        speedUpButton.addProgressIcon("speedup_button_icon");
        speedUpButton.setProgress(CoreManager.getInstance().getGameManager().getState().getGirderSpeedBtnProgress());

        speedupSmallIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "speedup_small_icon"));
        speedupSmallIcon.setSize(ScaleHelper.scale(28), ScaleHelper.scale(20));
        speedupSmallIcon.setPosition(speedUpButton.getWidth() / 2, ScaleHelper.scale(33), Align.bottom);
        speedUpButton.addActor(speedupSmallIcon);
    }

    private void createTimer() {

        timer = new GirderTimer();
        timer.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(101), Align.top);
        addActor(timer);
    }

    private void startAnimation() {
        animateShaking();
    }

    private void endAnimation() {
    }

    private void animateShaking() {
        // This guard keeps a second forever action from being stacked on the girder.
        if (shakeAction != null)
            return;

        // Each cycle squashes to 1.01 by 0.98 and back over 0.16 s, then checks whether animation
        // is still on.
        shakeAction = Actions.forever(Actions.sequence(
                Actions.scaleTo(1.01f, 0.98f, 0.08f, Interpolation.elasticOut),
                Actions.scaleTo(1f, 1f, 0.08f, Interpolation.elasticOut),
                Actions.run(() -> {
                    if (!animated)
                        stopShaking();
                })
        ));
        girderImage.addAction(shakeAction);
    }

    private void stopShaking() {
        if (shakeAction == null)
            return;

        girderImage.removeAction(shakeAction);
        shakeAction = null;
    }

    private void onLevelChanged(Level level) {
        // Non-girder levels hide the whole group, which also halts the refresh in act.
        if (level.getLevelData().isGirder()) {
            // The background and data are prepared before the group is made visible, so its first
            // visible frame is current.
            prepareBackground(level.getLocationIndex());
            updateBreakTime();
            setVisible(true);
        } else {
            setVisible(false);
        }
    }

    private void prepareBackground(int locationIndex) {
        this.locationIndex = locationIndex;
        Texture backgroundTexture =
                BackgroundABLoader.loadBackgroundAB(assetManager, locationIndex, abManager.getState().mineBackgroundTest());
        nextLevelBackground.setDrawable(new TextureRegionDrawable(new TextureRegion(backgroundTexture)));
        nextLevelBackground.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(400));
        // The top edge is at 300 scaled units and the image extends 400 downward, past the group's
        // bottom.
        nextLevelBackground.setPosition(0, ScaleHelper.scale(300), Align.topLeft);
    }

    private void updateBreakTime() {
        float partOfWork = mine.getCurrentLevel().getPartOfWork();

        // Work left divided by spending speed gives seconds. The long cast truncates before the
        // multiply by 1000, so the timer gets whole seconds, e.g. 12.7 s becomes 12000 ms.
        long breakTime = (long) (mine.getCurrentLevel().getWorkLeft() / digger.getWattSpendingSpeed()) * 1000;

        timer.update(breakTime, partOfWork);

        // Corrective values before int conversion and possible rounding error
        int stage = (int) (partOfWork * GIRDER_IMAGES_COUNT - 0.00001);
        // Traces: partOfWork 0.5 gives 1.99999, so stage 1 and frame 3; 0.25 gives stage 0 and
        // frame 4; 1 gives stage 3 and frame 1; 0 gives -0.00001, which truncates to 0 and frame
        // 4.
        int girderIndex = GIRDER_IMAGES_COUNT - stage;
        // Clamping keeps the frame in 1..4 if partOfWork falls outside 0..1.
        if (girderIndex <= 0) {
            girderIndex = 1;
        } else if (girderIndex > GIRDER_IMAGES_COUNT) {
            girderIndex = GIRDER_IMAGES_COUNT;
        }

        // The drawable is swapped only when the frame changes, which avoids an atlas lookup every
        // second.
        if (currentGirderIndex != girderIndex) {
            TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
            TextureAtlas.AtlasRegion region = textureAtlas.findRegion("girder", girderIndex);
            girderImage.setDrawable(new TextureRegionDrawable(region));
            currentGirderIndex = girderIndex;
        }

        // Price and speed-up state are re-read from the game state on every refresh.
        currencyPlateView.setValue(CurrencyHelper.getSpaceSeparatedAmount(CoreManager.getInstance().getGameManager().getState().getGirderPassPrice()));
        speedUpButton.setAvailability(CoreManager.getInstance().getGameManager().getState().isShouldShowGirderSpeedUp());
        speedUpButton.setProgress(CoreManager.getInstance().getGameManager().getState().getGirderSpeedBtnProgress());
        speedupSmallIcon.setVisible(CoreManager.getInstance().getGameManager().getState().isShouldShowGirderSpeedUp());
        // setProgress re-adds its overlay to the button each time, so the small icon is raised
        // back above it.
        speedupSmallIcon.toFront();
    }

    /**
     * Runs straight from the subscription, on whatever thread emits the value.
     */
    private void updateGandalf(float alpha) {
        gandalfImage.getColor().a = alpha;
    }

    private void onDigButtonPressed() {
        AudioHelper.playSound(SoundType.tap);
        // Each sequence moves down 5 and back up 5 relatively, so overlapping taps still end at
        // the starting position.
        girderImage.addAction(getShakeAction());
        gandalfImage.addAction(getShakeAction());
        CoreManager.getInstance().getGameManager().tryToManualDig();
        // Refreshing right after the dig attempt updates the timer and frame without waiting for
        // the one-second tick.
        updateBreakTime();

        eastersManager.onGirderTap();
    }

    private Action getShakeAction() {
        return Actions.sequence(
                Actions.moveBy(0, ScaleHelper.scale(-5), 0.05f, Interpolation.elasticOut),
                Actions.moveBy(0, ScaleHelper.scale(5), 0.05f)
        );
    }

    /**
     * The button pops to 1.02 while tilting -4 degrees, swings +8, then settles to scale 1 with
     * -4, for a net rotation of 0.
     */
    private void animateButton(Actor clickButton) {
        clickButton.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(1.02f, 1.02f, 0.15f, Interpolation.elasticOut),
                        Actions.rotateBy(-4, 0.15f, Interpolation.elasticOut)),
                Actions.rotateBy(8, 0.15f),
                Actions.parallel(Actions.scaleTo(1f, 1f, 0.2f, Interpolation.elasticOut),
                        Actions.rotateBy(-4, 0.15f, Interpolation.elasticOut))
        ));
    }

    private void onBuyForCrystalButtonPressed() {
        AudioHelper.playSound(SoundType.tap);
        CoreManager.getInstance().getGameManager().passGirderForCrystal();
    }

    private void onSpeedUpButtonPressed() {
        AudioHelper.playSound(SoundType.tap);
        // This requester is removed only in the completion callback, after the refresh.
        Loader.getInstance().addRequester(this);
        CoreManager.getInstance().getGameManager().trySpeedUpGirder(() -> {
            updateBreakTime();
            Loader.getInstance().removeRequester(this);
        });
    }
}
