/*
 * Builds and drives the scrolling mine scene: the digger, dirt and earthfall particle layers, the
 * mine patch strip, the boost effects, the girder view and the effect notifications, all inside a
 * vertical ScrollPane. Model events from the mine, the digger, the game manager and the tutorial
 * feed into checkAnimations. That method decides whether the digger, the mine scroller, the
 * girder, the auto-scroll and the patch animation run. Applied effects start a jump-and-swing
 * animation on the digger plus a per-effect particle setup, and each effect's removal resets that
 * state through removeBoostParticles. Mineral and currency pickups from the scroller and digger
 * are re-published through two subjects for outside listeners.
 */
package com.torromex.digga.controller.actors.mine;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.mine.girder.GirderController;
import com.torromex.digga.controller.actors.mine.scrollControllers.MineScrollerController;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.InteractiveMineEffectTimeMultiplier;
import com.torromex.digga.model.game.entities.effects.MineEffectTimeMultiplier;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.view.MinePatchAnimation;
import com.torromex.digga.view.rocket.RocketSpine;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class MineController extends Group implements Disposable, ISafeAreaSlave {

    private static final String LOG_TAG = "MineController";
    /**
     * Base auto-scroll speed in unscaled units per second; it is multiplied by the mine's visual
     * time multiplier and 0.95 before ScaleHelper scaling.
     */
    private static final float AUTO_SCROLL_SPEED_COEFFICIENT = 20f;
    /**
     * Bottom Y of the center dirt particle for each patch type, indexed by the patch type index
     * minus one; checkPatch uses the first entry for any index past the table.
     */
    private static final float[] PARTICLE_HEIGHT_POS = new float[]{8, -10, -20};

    /**
     * Starts as SafeArea.NONE so layout code can read safeArea.bottom before applySafeArea has
     * been called.
     */
    private SafeArea safeArea = SafeArea.NONE;

    private MinePatchAnimation minePatchImage;
    private Image frontMinePatch;
    private Group mineParticlesGroup;
    /**
     * Nine controllers built by generateMineParticles: slots 0 to 2 are dirt, and slots 3 to 8 are
     * earthfall pairs for patch types 1, 2 and 3, whose visibility checkPatch switches.
     */
    private ParticleController[] particleControllers;
    /**
     * Same object as particleControllers[2], kept so checkPatch can move it per patch type without
     * a cast.
     */
    private DirtParticleController centerParticle;
    private MineralsParticleController[] mineralsParticles;

    /**
     * Six slots, repositioned and reloaded by each run*BoostParticles method. Slots 2 and 3 are
     * MineralsParticleController instances; the others are plain particle controllers.
     */
    private ParticleController[] boostParticles;

    /**
     * The first swing action of the current boost, or null when no boost is active; diggerSwinging
     * keeps re-adding swings only while this is non-null.
     */
    private Action diggerBoosterAction;

    /**
     * Receives pickups from the scroller through its onNext method reference and re-emits them to
     * callers of getMineralCollectEvent.
     */
    private PublishSubject<CollectableObject> onMineralCollect = PublishSubject.create();
    /**
     * Fed by both the scroller and the digger controller, so currency pickups from either source
     * reach one stream.
     */
    private PublishSubject<CollectableObject> onCurrencyCollect = PublishSubject.create();

    /**
     * Set only by checkAnimations and cleared by autoScrollForTime when the scroll reaches the end
     * of its range.
     */
    private boolean animateAutoScroll;

    /**
     * True while the user drags the scroll pane; it blocks auto-scroll so the user's scrolling is
     * not overridden.
     */
    private boolean dragging;
    private AssetManager assetManager;
    private MineScrollerController mineScroller;
    private DiggerController diggerController;
    private Container<Actor> diggerContainer;
    private BordelloPreviewController bordelloPreview;
    private GirderController girderController;
    private ScrollPane scrollPane;

    /**
     * Patch type value last applied by checkPatch. It starts at 0, which matches no computed value
     * (those default to 1), so the first checkPatch always applies a patch.
     */
    private int currentPatchId;
    private Image leftMinePatchExtender;
    private Image rightMinePatchExtender;
    private TimeEffectNotificationController effectNotificationController;

    /**
     * Scoop group built by runX16MineBoostParticles; removeBoostParticles drops it and sets the
     * field to null.
     */
    private Group scoop;
    private Group rocket;
    /**
     * Set by the removal callback of an effect whose caption starts with EFFECT_MINE_ROCKET; the
     * rocket group is removed only while this is true.
     */
    private boolean needCloseRocket;
    private Digger digger;
    /**
     * Wall-clock time in milliseconds when the controller was last hidden, used by setVisible to
     * replay the elapsed time.
     */
    private long hideTime;
    private Mine mine;

    /**
     * The order of setup matters. The digger container must be in the scroller before
     * generateBoostParticles reorders children. Mine particles and the patch must exist before
     * that call too, because it calls toFront on them. Subscriptions come last so event handlers
     * find every actor already built.
     */
    public MineController(float width, float height, AssetManager assetManager) {
        setSize(width, height);
        this.assetManager = assetManager;

        // The scroller reports pickups through method references to the subjects, so this class
        // never holds its own listener objects for them.
        mineScroller = new MineScrollerController(assetManager, onMineralCollect::onNext, onCurrencyCollect::onNext);

        diggerController = new DiggerController(assetManager, onCurrencyCollect::onNext);
        // Called right after construction, so the digger controller is wired before it is wrapped
        // and placed.
        diggerController.initializeSubscriptions();

        diggerContainer = new Container<>(diggerController);
        diggerContainer.setSize(diggerController.getWidth(), diggerController.getHeight());
        // Initial Y has no safe-area inset yet; applySafeArea and onLevelChanged later add
        // safeArea.bottom.
        diggerContainer.setY(getDiggerOffset());

        mineScroller.addActor(diggerContainer);

        generateMineParticles();
        generateMinePatch();
        generateBoostParticles();
        generateFront();
        bordelloPreview = new BordelloPreviewController(assetManager);
        bordelloPreview.setPosition(mineScroller.getWidth() / 2f, ScaleHelper.scale(200), Align.top);
        mineScroller.addActor(bordelloPreview);
        // Hidden until the second part of the tutorial is completed; subscribeForEvents subscribes
        // to the finish event only while it is still hidden.
        bordelloPreview.setVisible(CoreManager.getInstance().getTutorialManager().getState().isSecondPartTutorialCompleted());

        girderController = new GirderController(assetManager);
        girderController.setVisible(false);
        mineScroller.addActor(girderController);

        // The scroller becomes the scroll pane's widget, so every actor added to mineScroller
        // scrolls together with the mine.
        scrollPane = new ScrollPane(mineScroller);
        // With cancelTouchFocus off, the pane does not cancel touch focus on other actors when a
        // scroll starts.
        scrollPane.setCancelTouchFocus(false);
        // No overscroll in either axis, so scrollY stays within the pane's range, which the
        // end-of-range check in autoScrollForTime relies on.
        scrollPane.setOverscroll(false, false);
        scrollPane.addListener(new InputListener() {
            // Returning true claims the touch, which scene2d needs before it delivers touchDragged
            // and touchUp to this listener.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Releasing the touch clears dragging, and through setDragging may turn
                // auto-scroll back on.
                setDragging(false);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                setDragging(true);
            }
        });

        addActor(scrollPane);
        scrollPane.pack();
        // The pane is packed first and then forced to the controller's full size, so it fills the
        // given area whatever the scroller's preferred size is.
        scrollPane.setSize(width, height);

        // The notification layer is added after the scroll pane, so it draws above the mine and
        // does not scroll with it.
        addActor(effectNotificationController = new TimeEffectNotificationController(width, height, assetManager));

        subscribeForEvents();
    }

    public Observable<CollectableObject> getMineralCollectEvent() {
        return onMineralCollect;
    }

    public Observable<CollectableObject> getCurrencyCollectEvent() {
        return onCurrencyCollect;
    }

    private boolean isAnimateDigger() {
        return diggerController.isAnimated();
    }

    /**
     * Turns the digger and all three particle arrays on or off together. particleControllers,
     * boostParticles and mineralsParticles must all be built before the first call.
     */
    private void setAnimateDigger(boolean value) {
        if (diggerController.isAnimated() != value) {
            diggerController.setAnimated(value);
        }

        // The swing is attached only when the container has no running actions, so it does not
        // stack on top of the jump sequence from diggerBoostJumpAnimation or on an earlier swing.
        if (value && diggerBoosterAction != null && !diggerContainer.hasActions()) {
            diggerContainer.addAction(diggerBoosterAction);
        }

        for (ParticleController particleController : particleControllers) {
            if (value) {
                particleController.startAnimation();
            } else {
                particleController.endAnimation();
            }
        }

        for (ParticleController particleController : boostParticles) {
            if (value) {
                particleController.startAnimation();
            } else {
                particleController.endAnimation();
            }
        }

        for (ParticleController particleController : mineralsParticles) {
            if (value) {
                particleController.startAnimation();
            } else {
                particleController.endAnimation();
            }
        }
    }

    /**
     * Resting Y of the digger container without the safe-area inset: 252 scaled units on a girder
     * level, otherwise 115. A null current level counts as a normal level.
     */
    private float getDiggerOffset() {
        Level currentLevel = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel();
        if (currentLevel != null && currentLevel.getLevelData().isGirder()) {
            return ScaleHelper.scale(252);
        } else {
            return ScaleHelper.scale(115);
        }
    }

    private boolean isAnimateMine() {
        return mineScroller.isAnimated();
    }

    /**
     * Pass-throughs like this one let checkAnimations read back each state it has just set.
     */
    private void setAnimateMine(boolean value) {
        mineScroller.setAnimated(value);
    }

    private boolean isAnimatedGirder() {
        return girderController.isAnimated();
    }

    private void setAnimateGirder(boolean value) {
        girderController.setAnimated(value);
    }

    private boolean isInteractiveBooster() {
        return CoreManager.getInstance().getGameManager().getState().isInteractiveBoosterActive();
    }

    private boolean isDragging() {
        return dragging;
    }

    /**
     * Ignores repeated values, so checkAnimations runs only when dragging actually starts or
     * stops, not on every drag event.
     */
    private void setDragging(boolean dragging) {
        if (this.dragging == dragging) return;

        this.dragging = dragging;

        checkAnimations();
    }

    private boolean isAnimateAutoScroll() {
        return animateAutoScroll;
    }

    private void setAnimateAutoScroll(boolean animate) {
        animateAutoScroll = animate;
    }

    /**
     * Re-lays out every actor that depends on the bottom inset, using the same scaled constants as
     * the generate methods plus safeArea.bottom.
     */
    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;

        diggerContainer.setY(getDiggerOffset() + safeArea.bottom);

        mineParticlesGroup.setPosition(getWidth() / 2f, ScaleHelper.scale(173) + safeArea.bottom, Align.bottom);
        minePatchImage.setPosition(getWidth() / 2f, ScaleHelper.scale(278) + safeArea.bottom, Align.top);
        mineScroller.setY(safeArea.bottom);
        frontMinePatch.setPosition(0, ScaleHelper.scale(170) + safeArea.bottom, Align.topLeft);
        girderController.setY(safeArea.bottom);

        if (bordelloPreview != null)
            bordelloPreview.setPosition(mineScroller.getWidth() / 2f, ScaleHelper.scale(200) + safeArea.bottom, Align.top);

        // The extenders are placed from minePatchImage's new position, so they must be updated
        // after the patch has been moved above.
        if (leftMinePatchExtender != null)
            leftMinePatchExtender.setPosition(minePatchImage.getX() + 0.5f, minePatchImage.getTop(), Align.topRight);

        if (rightMinePatchExtender != null)
            rightMinePatchExtender.setPosition(minePatchImage.getRight() - 0.5f, minePatchImage.getTop(), Align.topLeft);
    }

    /**
     * Stores the mine and digger models used by checkAnimations and checkPatch, so this must run
     * before start. Handlers for the level, digger-changed and tutorial events go through
     * Gdx.app.postRunnable, which runs them on the render thread. The energy and girder handlers
     * call checkAnimations directly.
     */
    private void subscribeForEvents() {
        GameManager gameManager = CoreManager.getInstance().getGameManager();

        mine = gameManager.getState().getMine();
        mine.getGirderLevelStateChangedEvent().subscribe(this::onGirderLevelEvent);
        mine.getLevelChangedEvent().subscribe((level) -> Gdx.app.postRunnable(() -> onLevelChanged(level)));

        digger = gameManager.getState().getDigger();
        digger.getEnergyAppearEvent().subscribe(this::onEnergyEvent);
        digger.getEnergyEndEvent().subscribe(this::onEnergyEvent);
        digger.getChangedEvent().subscribe(this::onDiggerChanged);

        gameManager.getEffectAppliedEvent().subscribe(this::onEffectApplied);
        // When the interactive booster appears, the view jumps to the end of the scroll range and
        // user touch is blocked until the booster ends.
        gameManager.getState().getInteractiveBoosterAppearanceEvent().subscribe((o) -> {
            scrollPane.setScrollPercentY(1);
            scrollPane.setTouchable(Touchable.disabled);
            checkAnimations();
        });
        gameManager.getState().getInteractiveBoosterEndEvent().subscribe((o) -> {
            scrollPane.setTouchable(Touchable.enabled);
            checkAnimations();
        });

        // Subscribes only while the preview is still hidden; once the tutorial part is finished
        // the preview is shown on the render thread.
        if (bordelloPreview != null && !bordelloPreview.isVisible()) {
            CoreManager.getInstance().getTutorialManager().getSecondPartFinishedEvent().subscribe((o) -> Gdx.app.postRunnable(() -> bordelloPreview.setVisible(true)));
        }
    }

    /**
     * Builds the six boost slots and the two mineral emitters, then fixes the draw order. Slots 2
     * and 3 use the minerals controller, with slot 3 mirrored and both started at once. toFront
     * moves an actor to the end of the child list, so the later calls end up drawn on top: digger,
     * then particles, then patch and extenders.
     */
    private void generateBoostParticles() {
        boostParticles = new ParticleController[6];

        for (int i = 0, length = boostParticles.length; i < length; i++) {
            if (i != 2 && i != 3) {
                boostParticles[i] = new ParticleController(assetManager);
            } else {
                boostParticles[i] = new MineralsParticleController(assetManager);
                if (i == 3)
                    boostParticles[i].setScaleX(-1);
                boostParticles[i].startAnimation();
            }

            mineScroller.addActor(boostParticles[i]);
        }

        mineralsParticles = new MineralsParticleController[2];
        mineralsParticles[0] = new MineralsParticleController(assetManager);
        mineralsParticles[1] = new MineralsParticleController(assetManager);

        // A negative X scale mirrors the second emitter, so the two spray to opposite sides.
        mineralsParticles[1].setScaleX(-1);

        mineScroller.addActor(mineralsParticles[0]);
        mineScroller.addActor(mineralsParticles[1]);

        diggerContainer.toFront();
        mineParticlesGroup.toFront();

        boostParticles[3].toFront();
        boostParticles[2].toFront();

        mineralsParticles[0].toFront();
        mineralsParticles[1].toFront();

        minePatchImage.toFront();

        // The extenders exist only when the patch was narrower than the controller, so they may be
        // null here.
        if (leftMinePatchExtender != null)
            leftMinePatchExtender.toFront();

        if (rightMinePatchExtender != null)
            rightMinePatchExtender.toFront();
    }

    /**
     * Builds a full-screen, touch-disabled group holding a 128-unit-high strip with nine particle
     * controllers. The earthfall pairs for patch types 1 and 2 start hidden, and the type 3 pair
     * starts visible; checkPatch switches these per drill. In each pair the second controller has
     * negative X scale to mirror the first.
     */
    private void generateMineParticles() {
        Group imageContainer = new Group();
        imageContainer.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(128));

        mineParticlesGroup = new Group();
        mineParticlesGroup.setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());
        mineParticlesGroup.setPosition(getWidth() / 2f, ScaleHelper.scale(173), Align.bottom);
        mineParticlesGroup.setTouchable(Touchable.disabled);
        mineParticlesGroup.addActor(imageContainer);

        mineScroller.addActor(mineParticlesGroup);

        particleControllers = new ParticleController[9];
        particleControllers[0] = new DirtParticleController(assetManager);
        ScaleHelper.setSize(particleControllers[0], 65, 32);
        particleControllers[0].setPosition(getWidth() / 2 - ScaleHelper.scale(129), imageContainer.getHeight() - ScaleHelper.scale(36), Align.topLeft);
        imageContainer.addActor(particleControllers[0]);

        particleControllers[1] = new DirtParticleController(assetManager);
        ScaleHelper.setSize(particleControllers[1], 65, 32);
        particleControllers[1].setPosition(imageContainer.getWidth() / 2 + ScaleHelper.scale(129), imageContainer.getHeight() - ScaleHelper.scale(36), Align.topRight);
        imageContainer.addActor(particleControllers[1]);

        // The center dirt emitter is also stored in centerParticle so checkPatch can move it per
        // patch type.
        particleControllers[2] = centerParticle = new DirtParticleController(assetManager);
        ScaleHelper.setSize(particleControllers[2], 65, 32);
        particleControllers[2].setPosition(imageContainer.getWidth() / 2, ScaleHelper.scale(20), Align.top);
        imageContainer.addActor(particleControllers[2]);

        particleControllers[3] = new EarthfallParticleController(assetManager, MinePatchAnimation.Type.TYPE_1.index);
        particleControllers[3].setPosition(imageContainer.getWidth() / 2, ScaleHelper.scale(48), Align.bottom);
        particleControllers[3].setTimeCoefficient(0.4f);
        particleControllers[3].setVisible(false);
        imageContainer.addActor(particleControllers[3]);

        particleControllers[4] = new EarthfallParticleController(assetManager, MinePatchAnimation.Type.TYPE_1.index);
        particleControllers[4].setPosition(imageContainer.getWidth() / 2, ScaleHelper.scale(48), Align.bottom);
        particleControllers[4].setTimeCoefficient(0.4f);
        particleControllers[4].setVisible(false);
        particleControllers[4].setScaleX(-1);
        imageContainer.addActor(particleControllers[4]);

        particleControllers[5] = new EarthfallParticleController(assetManager, MinePatchAnimation.Type.TYPE_2.index);
        particleControllers[5].setPosition(imageContainer.getWidth() / 2, ScaleHelper.scale(10), Align.bottom);
        particleControllers[5].setTimeCoefficient(0.4f);
        particleControllers[5].setVisible(false);
        imageContainer.addActor(particleControllers[5]);

        particleControllers[6] = new EarthfallParticleController(assetManager, MinePatchAnimation.Type.TYPE_2.index);
        particleControllers[6].setPosition(imageContainer.getWidth() / 2, ScaleHelper.scale(10), Align.bottom);
        particleControllers[6].setTimeCoefficient(0.4f);
        particleControllers[6].setVisible(false);
        imageContainer.addActor(particleControllers[6]);
        particleControllers[6].setScaleX(-1);

        particleControllers[7] = new EarthfallParticleController(assetManager, MinePatchAnimation.Type.TYPE_3.index);
        particleControllers[7].setPosition(imageContainer.getWidth() / 2, ScaleHelper.scale(10), Align.bottom);
        particleControllers[7].setVisible(true);
        particleControllers[7].setTimeCoefficient(0.15f);
        particleControllers[7].setScale(1.8f);
        imageContainer.addActor(particleControllers[7]);

        particleControllers[8] = new EarthfallParticleController(assetManager, MinePatchAnimation.Type.TYPE_3.index);
        particleControllers[8].setPosition(imageContainer.getWidth() / 2, ScaleHelper.scale(10), Align.bottom);
        particleControllers[8].setVisible(true);
        particleControllers[8].setTimeCoefficient(0.15f);
        // Mirrored with a larger scale than its partner: X scale -2 and Y scale 1.8, against 1.8
        // on both axes for slot 7.
        particleControllers[8].setScale(-2f, 1.8f);
        imageContainer.addActor(particleControllers[8]);
    }

    /**
     * Places the patch strip (320 by 110 scaled) centered under the digger, with its top at 278
     * scaled. If the strip is narrower than the controller, solid-color extenders fill the gap on
     * each side.
     */
    private void generateMinePatch() {
        minePatchImage = new MinePatchAnimation(assetManager.get(TextureHelper.getMinePatchSheetPath(), TextureAtlas.class));
        minePatchImage.setSize(ScaleHelper.scale(320), ScaleHelper.scale(110));
        minePatchImage.setPosition(getWidth() / 2, ScaleHelper.scale(278), Align.top);
        minePatchImage.setTouchable(Touchable.disabled);
        mineScroller.addActor(minePatchImage);

        if (minePatchImage.getWidth() < getWidth()) {
            // Example: a controller 400 wide and a patch 320 wide give widthDiff 40 for each side.
            // The extenders get 0.5 extra and are shifted 0.5 into the patch, so they overlap it
            // and no gap shows at the seams.
            float widthDiff = (getWidth() - minePatchImage.getWidth()) / 2;
            leftMinePatchExtender = new Image(TextureHelper.fromColor(new Color(0x6c2314ff)));
            ScaleHelper.setSize(leftMinePatchExtender, widthDiff + 0.5f, minePatchImage.getHeight());
            leftMinePatchExtender.setPosition(minePatchImage.getX() + 0.5f, minePatchImage.getTop(), Align.topRight);
            mineScroller.addActor(leftMinePatchExtender);

            rightMinePatchExtender = new Image(TextureHelper.fromColor(new Color(0x6c2314ff)));
            ScaleHelper.setSize(rightMinePatchExtender, widthDiff + 0.5f, minePatchImage.getHeight());
            rightMinePatchExtender.setPosition(minePatchImage.getRight() - 0.5f, minePatchImage.getTop(), Align.topLeft);
            mineScroller.addActor(rightMinePatchExtender);
        }
    }

    /**
     * A solid-color block across the full game width, 563 scaled units tall, with its top at 170
     * scaled, covering the mine area below the patch.
     */
    private void generateFront() {
        frontMinePatch = new Image(TextureHelper.fromColor(0x6c2314ff));
        frontMinePatch.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(563));
        ScaleHelper.setPosition(frontMinePatch, 0, 170, Align.topLeft);

        mineScroller.addActor(frontMinePatch);
    }

    /**
     * Energy appearing or running out decides whether the digger animates, so all animation states
     * are re-evaluated.
     */
    private void onEnergyEvent(Void irrelevant) {
        checkAnimations();
    }

    private void onDiggerChanged(Void irrelevant) {
        // A digger change may mean a different drill part, so the patch is re-checked on the
        // render thread.
        Gdx.app.postRunnable(this::checkPatch);
    }

    private void onGirderLevelEvent(Level level) {
        checkAnimations();
    }

    /**
     * The girder flag of the new level changes the digger's resting height.
     */
    private void onLevelChanged(Level level) {
        diggerContainer.setY(getDiggerOffset() + safeArea.bottom);
    }

    /**
     * Routes each applied effect to a notification or a scroll reset, then runs the matching boost
     * particle setup through diggerBoostJumpAnimation. Every effect registers a removal callback
     * that posts removeBoostParticles, so any effect's end resets boost visuals. An effect whose
     * identifier matches none of the listed ones, and whose caption lacks the rocket prefix, gets
     * only that removal reset.
     */
    private void onEffectApplied(Effect effect) {
        int girderSpeedUpEffectId = GameConfiguration.getInstance().getGirderSpeedUpEffectId();
        Effect notificationEffect = effect;
        if (effect.getIdentifier() == girderSpeedUpEffectId) {
            // The girder speed-up effect is shown in the notification as a
            // MineEffectTimeMultiplier wrapping the original; the original effect is still what
            // drives the identifier checks below.
            notificationEffect = new MineEffectTimeMultiplier(effect);
        }

        if (effect instanceof InteractiveMineEffectTimeMultiplier) {
            // Interactive multiplier effects raise no notification. They jump the view to the end
            // of the range and re-evaluate animations instead.
            scrollPane.setScrollPercentY(1);
            checkAnimations();
        } else {
            effectNotificationController.addToQueue(notificationEffect);
        }

        if (effect.getEffectData().getIdentifier() == 200101) {
            diggerBoostJumpAnimation(this::runX8BoostParticles);
        } else if (effect.getEffectData().getIdentifier() == 200102) {
            diggerBoostJumpAnimation(this::runX8LongBoostParticles);
        } else if (effect.getEffectData().getIdentifier() == 200104) {
            diggerBoostJumpAnimation(this::runX16BoostParticles);
        } else if (effect.getEffectData().getIdentifier() == 200103) {
            diggerBoostJumpAnimation(this::runX16LongBoostParticles);
        } else if (effect.getEffectData().getIdentifier() == 200105) {
            diggerBoostJumpAnimation(this::runX24BoostParticles);
        } else if (effect.getEffectData().getIdentifier() == 200106) {
            diggerBoostJumpAnimation(this::runX64BoostParticles);
        } else if (effect.getEffectData().getIdentifier() == 300103) {
            diggerBoostJumpAnimation(this::runX16MineBoostParticles);
        } else if (effect.getEffectData().getCaption().startsWith("EFFECT_MINE_ROCKET")) {
            diggerBoostJumpAnimation(this::runRocketMineBoostParticles);

            // Registered before the removal callback below. That callback only posts
            // removeBoostParticles to a later frame, so the flag is set by the time the rocket
            // removal check runs.
            effect.callOnRemove(() -> needCloseRocket = true);
        }

        effect.callOnRemove(() -> Gdx.app.postRunnable(this::removeBoostParticles));
    }

    /**
     * Entry point after construction: starts the scroller, jumps to the end of the scroll range,
     * applies the drill's patch and then evaluates animations, which needs the models stored by
     * subscribeForEvents.
     */
    public void start() {
        mineScroller.start();
        scrollPane.setScrollPercentY(1);

        checkPatch();
        checkAnimations();
    }

    /**
     * Chooses the patch type from the drill part identifier. Each configured key is an inclusive
     * "start-end" range, and its value is the patch number. Example: with an entry "10-19" mapped
     * to 2 and a drill part 15, the value is 2, which selects TYPE_2. If nothing matches, the
     * value stays 1. Nothing is redone if the value equals currentPatchId.
     */
    private void checkPatch() {
        int triple = 1;
        int drillPart = digger.getPartByKind(PartKind.Drill).getIdentifier();

        Optional<Integer> patchOptional = Stream.of(GameConfiguration.getInstance().getMineDrillPatches())
                .filter(s -> {
                    String[] data = s.getKey().split("-");
                    // Keys without a dash are skipped. Non-numeric range bounds would make
                    // Integer.valueOf throw.
                    if (data.length < 2) return false;

                    int start = Integer.valueOf(data[0]);
                    int end = Integer.valueOf(data[1]);

                    return drillPart >= start && drillPart <= end;
                })
                .map(Map.Entry::getValue)
                .findSingle();
        if (patchOptional != null && patchOptional.isPresent() && patchOptional.get() != null) {
            triple = patchOptional.get();
        }

        if (triple == currentPatchId) return;

        MinePatchAnimation.Type patchType;

        // Each branch shows only the earthfall pair for its patch type and moves the two mineral
        // emitters: near the bottom for type 3, and relative to the digger center for types 2 and
        // 1.
        if (triple == 3) {
            patchType = MinePatchAnimation.Type.TYPE_3;
            particleControllers[8].setVisible(true);
            particleControllers[7].setVisible(true);

            particleControllers[6].setVisible(false);
            particleControllers[5].setVisible(false);
            particleControllers[4].setVisible(false);
            particleControllers[3].setVisible(false);

            mineralsParticles[0].setPosition(getWidth() / 2f, ScaleHelper.scale(12), Align.bottom);
            mineralsParticles[1].setPosition(getWidth() / 2f, ScaleHelper.scale(12), Align.bottom);
        } else if (triple == 2) {
            patchType = MinePatchAnimation.Type.TYPE_2;
            particleControllers[8].setVisible(false);
            particleControllers[7].setVisible(false);

            particleControllers[6].setVisible(true);
            particleControllers[5].setVisible(true);
            particleControllers[4].setVisible(false);
            particleControllers[3].setVisible(false);

            mineralsParticles[0].setPosition(getWidth() / 2f, diggerContainer.getY(Align.center) - ScaleHelper.scale(46), Align.bottom);
            mineralsParticles[1].setPosition(getWidth() / 2f, diggerContainer.getY(Align.center) - ScaleHelper.scale(46), Align.bottom);
        } else {
            patchType = MinePatchAnimation.Type.TYPE_1;
            particleControllers[8].setVisible(false);
            particleControllers[7].setVisible(false);

            particleControllers[6].setVisible(false);
            particleControllers[5].setVisible(false);
            particleControllers[4].setVisible(true);
            particleControllers[3].setVisible(true);

            mineralsParticles[0].setPosition(getWidth() / 2f, diggerContainer.getY(Align.center) - ScaleHelper.scale(36), Align.bottom);
            mineralsParticles[1].setPosition(getWidth() / 2f, diggerContainer.getY(Align.center) - ScaleHelper.scale(36), Align.bottom);
        }

        minePatchImage.setType(patchType);
        mineralsParticles[0].loadForPath(patchType.index);
        mineralsParticles[1].loadForPath(patchType.index);

        // Example: a patch type whose index is 2 gives i = 1, so the center dirt particle sits at
        // scale(-10) plus the bottom inset.
        int i = patchType.index - 1;
        int heightIndex = i < PARTICLE_HEIGHT_POS.length ? i : 0;
        centerParticle.setY(ScaleHelper.scale(PARTICLE_HEIGHT_POS[heightIndex]) + safeArea.bottom, Align.bottom);

        this.currentPatchId = triple;
    }

    /**
     * Re-derives every animation flag from the model. The digger runs while there is energy or an
     * interactive booster. Only one of mine and girder runs, depending on the level's girder flag.
     * Auto-scroll needs the mine running and no drag or booster, and the patch follows the digger.
     * Later lines read back the state set by earlier ones, so the order of calls matters.
     */
    private void checkAnimations() {
        boolean energyPresent = this.digger.getCurrentEnergy() > 0;
        boolean girderLevel = mine.getCurrentLevel() != null ? mine.getCurrentLevel().getLevelData().isGirder() : false;

        setAnimateDigger(energyPresent || isInteractiveBooster());
        //Don't animate mine if girder level
        setAnimateMine(isAnimateDigger() && !girderLevel);
        //Animate girder if we are on girder level
        setAnimateGirder(isAnimateDigger() && girderLevel);
        //If dragging or interactive booster now - do not auto scroll to the end
        setAnimateAutoScroll(isAnimateMine() && !isDragging() && !isInteractiveBooster());
        //Animate patch while the digger is animated
        setAnimateMinePatch(isAnimateDigger());
    }

    /**
     * One swing cycle tilts the digger to 3 degrees and then to -3, 0.15 s each. At the end it
     * schedules a fresh cycle while a boost is active, or eases back to 0 degrees in 0.07 s once
     * diggerBoosterAction has been cleared. Later cycles are new Action instances, so the loop
     * ends through the null check.
     */
    private Action diggerSwinging() {
        return Actions.sequence(
                Actions.rotateTo(3f, 0.15f, Interpolation.smooth2),
                Actions.rotateTo(-3f, 0.15f, Interpolation.smooth2),
                Actions.run(() -> {
                    if (diggerBoosterAction != null) {
                        diggerContainer.addAction(diggerSwinging());
                    } else {
                        diggerContainer.addAction(Actions.rotateTo(0f, 0.07f, Interpolation.smooth2));
                    }
                })
        );
    }

    // Boost Digger bounce animation
    private void diggerBoostJumpAnimation(Runnable afterAction) {
        // Cuts the digger controller's booster multiplier to 0.8 and prepares the swing. With
        // energy, it plays a jump: up with swingOut, down 150 over 1 s, then an elastic settle to
        // the resting offset. afterAction and checkAnimations run 0.3 s into the settle, and the
        // swing follows. Without energy there is no jump, and the per-effect setup runs at once.
        diggerController.setBoosterMultiplier(0.8f);
        // Rotations from the swing pivot around the bottom of the container, so the digger rocks
        // on its base.
        diggerContainer.setOrigin(Align.bottom);
        diggerBoosterAction = diggerSwinging();

        // Distance from the current scroll position to the end of the range. At the end of the
        // range this is 0, so the jump target is the larger of scale(205)+inset and scale(150).
        float maxScroll = scrollPane.getMaxY() - scrollPane.getScrollY();

        if (digger.getCurrentEnergy() > 0) {
            diggerContainer.addAction(
                    Actions.sequence(
                            Actions.moveTo(0, Math.max(ScaleHelper.scale(205) + safeArea.bottom, maxScroll + ScaleHelper.scale(150)), 0.5f, Interpolation.swingOut),
                            Actions.moveBy(0, -ScaleHelper.scale(150), 1f, Interpolation.linear),
                            Actions.parallel(
                                    Actions.moveTo(0, getDiggerOffset() + safeArea.bottom, 0.2f, Interpolation.elasticOut),
                                    Actions.delay(0.3f,
                                            Actions.run(() -> {
                                                afterAction.run();
                                                checkAnimations();
                                            })
                                    )
                            ),
                            diggerBoosterAction
                    )
            );
        }

        for (ParticleController particleController : particleControllers) {
            // Only earthfall controllers switch to their boost mode, and they restart only if the
            // digger is animating, so a digger without energy gets no falling dirt.
            if (particleController instanceof EarthfallParticleController) {
                ((EarthfallParticleController) particleController).activateBoost();
                if (isAnimateDigger())
                    particleController.startAnimation();
            }
        }

        // Minerals are shown here, and each per-effect setup then hides them or keeps them shown.
        for (MineralsParticleController mineralsParticle : mineralsParticles) {
            mineralsParticle.setVisible(true);
        }

        if (digger.getCurrentEnergy() <= 0) {
            DelegateHelper.run(afterAction);
            checkAnimations();
        }
    }

    /**
     * Boost setup for identifier 200101: two mirrored side emitters just above the digger center,
     * stone debris in slot 2, and slot 3 emptied. The toFront sequence rebuilds the layer order
     * from bottom to top, ending with the girder view.
     */
    private void runX8BoostParticles() {
        boostParticles[0].setPosition(diggerContainer.getX(Align.center) - ScaleHelper.scale(30), diggerContainer.getY(Align.center) + ScaleHelper.scale(20f), Align.center);
        boostParticles[1].setPosition(diggerContainer.getX(Align.center) + ScaleHelper.scale(30), diggerContainer.getY(Align.center) + ScaleHelper.scale(20f), Align.center);
        // Slot 1 gets a negative X scale so it mirrors slot 0; every setup that uses both side
        // slots repeats this.
        boostParticles[1].setScaleX(-1);
        boostParticles[2].setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center), Align.center);
        boostParticles[3].setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center) + ScaleHelper.scale(80), Align.center);

        boostParticles[0].setTimeCoefficient(0.8f);
        boostParticles[1].setTimeCoefficient(0.8f);
        boostParticles[2].setTimeCoefficient(0.4f);
        boostParticles[3].setTimeCoefficient(0.2f);

        boostParticles[0].loadParticle("particles/boosts/boost_1");
        boostParticles[1].loadParticle("particles/boosts/boost_1");
        boostParticles[2].loadParticle("particles/boosts/small_stones_x1");
        boostParticles[3].unloadParticle();

        for (MineralsParticleController mineralsParticle : mineralsParticles) {
            mineralsParticle.setVisible(false);
        }

        diggerContainer.toFront();
        mineParticlesGroup.toFront();

        boostParticles[3].toFront();
        boostParticles[2].toFront();

        minePatchImage.toFront();
        frontMinePatch.toFront();

        if (bordelloPreview != null)
            bordelloPreview.toFront();

        if (rocket != null)
            rocket.toFront();

        girderController.toFront();
    }

    /**
     * Boost setup for identifier 200104: wider side emitters 80 from center, denser stones, and a
     * spiral in slot 3 placed 30 below the digger center.
     */
    private void runX16BoostParticles() {
        boostParticles[0].setPosition(diggerContainer.getX(Align.center) - ScaleHelper.scale(80), diggerContainer.getY(Align.center) + ScaleHelper.scale(10f), Align.center);
        boostParticles[1].setPosition(diggerContainer.getX(Align.center) + ScaleHelper.scale(80), diggerContainer.getY(Align.center) + ScaleHelper.scale(10f), Align.center);
        boostParticles[1].setScaleX(-1);
        boostParticles[2].setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center), Align.center);
        boostParticles[3].setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center) - ScaleHelper.scale(30), Align.center);

        boostParticles[0].setTimeCoefficient(0.4f);
        boostParticles[1].setTimeCoefficient(0.4f);
        boostParticles[2].setTimeCoefficient(0.6f);
        boostParticles[3].setTimeCoefficient(0.6f);

        boostParticles[0].loadParticle("particles/boosts/boost_2");
        boostParticles[1].loadParticle("particles/boosts/boost_2");
        boostParticles[2].loadParticle("particles/boosts/small_stones_x3");
        boostParticles[3].loadParticle("particles/boosts/spiral");

        for (MineralsParticleController mineralsParticle : mineralsParticles) {
            mineralsParticle.setVisible(false);
        }

        diggerContainer.toFront();
        mineParticlesGroup.toFront();

        boostParticles[3].toFront();
        boostParticles[2].toFront();

        minePatchImage.toFront();
        frontMinePatch.toFront();

        if (bordelloPreview != null)
            bordelloPreview.toFront();

        if (rocket != null)
            rocket.toFront();

        girderController.toFront();
    }

    /**
     * Boost setup for identifier 200103: side emitters 80 from center and 70 below it. Slot 3 is
     * emptied and not repositioned.
     */
    private void runX16LongBoostParticles() {
        boostParticles[0].setPosition(diggerContainer.getX(Align.center) - ScaleHelper.scale(80), diggerContainer.getY(Align.center) + ScaleHelper.scale(-70f), Align.center);
        boostParticles[1].setPosition(diggerContainer.getX(Align.center) + ScaleHelper.scale(80), diggerContainer.getY(Align.center) + ScaleHelper.scale(-70f), Align.center);
        boostParticles[1].setScaleX(-1);
        boostParticles[2].setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center), Align.center);

        boostParticles[0].setTimeCoefficient(0.4f);
        boostParticles[1].setTimeCoefficient(0.4f);
        boostParticles[2].setTimeCoefficient(0.5f);
        boostParticles[3].setTimeCoefficient(0.2f);

        boostParticles[0].loadParticle("particles/boosts/boost_3");
        boostParticles[1].loadParticle("particles/boosts/boost_3");
        boostParticles[2].loadParticle("particles/boosts/small_stones_x2");
        boostParticles[3].unloadParticle();

        for (MineralsParticleController mineralsParticle : mineralsParticles) {
            mineralsParticle.setVisible(false);
        }

        diggerContainer.toFront();
        mineParticlesGroup.toFront();

        boostParticles[3].toFront();
        boostParticles[2].toFront();

        minePatchImage.toFront();
        frontMinePatch.toFront();

        if (bordelloPreview != null)
            bordelloPreview.toFront();

        if (rocket != null)
            rocket.toFront();

        girderController.toFront();
    }

    /**
     * Boost setup for identifier 200102: side emitters 80 from center with a slower 1.3 time
     * coefficient, and a lightning emitter in slot 3 at the digger center.
     */
    private void runX8LongBoostParticles() {
        boostParticles[0].setPosition(diggerContainer.getX(Align.center) - ScaleHelper.scale(80), diggerContainer.getY(Align.center) + ScaleHelper.scale(20f), Align.center);
        boostParticles[1].setPosition(diggerContainer.getX(Align.center) + ScaleHelper.scale(80), diggerContainer.getY(Align.center) + ScaleHelper.scale(20f), Align.center);
        boostParticles[1].setScaleX(-1);
        boostParticles[2].setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center), Align.center);
        boostParticles[3].setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center) + ScaleHelper.scale(0), Align.center);

        boostParticles[0].setTimeCoefficient(1.3f);
        boostParticles[1].setTimeCoefficient(1.3f);
        boostParticles[2].setTimeCoefficient(0.5f);
        boostParticles[3].setTimeCoefficient(0.2f);

        boostParticles[0].loadParticle("particles/boosts/boost_4");
        boostParticles[1].loadParticle("particles/boosts/boost_4");
        boostParticles[2].loadParticle("particles/boosts/small_stones_x1");
        boostParticles[3].loadParticle("particles/boosts/lightning");

        for (MineralsParticleController mineralsParticle : mineralsParticles) {
            mineralsParticle.setVisible(false);
        }

        diggerContainer.toFront();
        mineParticlesGroup.toFront();

        boostParticles[3].toFront();
        boostParticles[2].toFront();

        minePatchImage.toFront();
        frontMinePatch.toFront();

        if (bordelloPreview != null)
            bordelloPreview.toFront();

        if (rocket != null)
            rocket.toFront();

        girderController.toFront();
    }

    /**
     * Boost setup for identifier 200106: side emitters 60 from center, the densest numbered stone
     * debris, and a fire emitter 120 above center in slot 3.
     */
    private void runX64BoostParticles() {
        boostParticles[0].setPosition(diggerContainer.getX(Align.center) - ScaleHelper.scale(60), diggerContainer.getY(Align.center) + ScaleHelper.scale(0f), Align.center);
        boostParticles[1].setPosition(diggerContainer.getX(Align.center) + ScaleHelper.scale(60), diggerContainer.getY(Align.center) + ScaleHelper.scale(0f), Align.center);
        boostParticles[1].setScaleX(-1);
        boostParticles[2].setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center), Align.center);
        boostParticles[3].setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center) + ScaleHelper.scale(120), Align.center);

        boostParticles[0].setTimeCoefficient(0.4f);
        boostParticles[1].setTimeCoefficient(0.4f);
        boostParticles[2].setTimeCoefficient(0.8f);
        boostParticles[3].setTimeCoefficient(0.8f);

        boostParticles[0].loadParticle("particles/boosts/boost_5");
        boostParticles[1].loadParticle("particles/boosts/boost_5");
        boostParticles[2].loadParticle("particles/boosts/small_stones_x4");
        boostParticles[3].loadParticle("particles/boosts/rocket_fire");

        for (MineralsParticleController mineralsParticle : mineralsParticles) {
            mineralsParticle.setVisible(false);
        }

        // Slot 3 goes to front before the digger here, unlike the other setups, so the fire
        // emitter draws beneath the digger and particle layers.
        boostParticles[3].toFront();
        diggerContainer.toFront();
        mineParticlesGroup.toFront();

        boostParticles[2].toFront();

        minePatchImage.toFront();
        frontMinePatch.toFront();

        if (bordelloPreview != null)
            bordelloPreview.toFront();

        if (rocket != null)
            rocket.toFront();

        girderController.toFront();
    }

    /**
     * Boost setup for identifier 200105: side emitters 60 from center and 30 below it, lightning
     * in slot 3, and the two mineral emitters kept visible at time coefficient 1.
     */
    private void runX24BoostParticles() {
        boostParticles[0].setPosition(diggerContainer.getX(Align.center) - ScaleHelper.scale(60), diggerContainer.getY(Align.center) + ScaleHelper.scale(-30f), Align.center);
        boostParticles[1].setPosition(diggerContainer.getX(Align.center) + ScaleHelper.scale(60), diggerContainer.getY(Align.center) + ScaleHelper.scale(-30f), Align.center);
        boostParticles[1].setScaleX(-1);
        boostParticles[2].setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center), Align.center);
        boostParticles[3].setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center) + ScaleHelper.scale(0), Align.center);

        boostParticles[0].setTimeCoefficient(0.4f);
        boostParticles[1].setTimeCoefficient(0.4f);
        mineralsParticles[0].setTimeCoefficient(1f);
        mineralsParticles[1].setTimeCoefficient(1f);
        boostParticles[2].setTimeCoefficient(0.5f);
        boostParticles[3].setTimeCoefficient(0.8f);

        boostParticles[0].loadParticle("particles/boosts/boost_6");
        boostParticles[1].loadParticle("particles/boosts/boost_6");
        boostParticles[2].loadParticle("particles/boosts/small_stones_x2");
        boostParticles[3].loadParticle("particles/boosts/lightning");

        for (MineralsParticleController mineralsParticle : mineralsParticles) {
            mineralsParticle.setVisible(true);
        }

        diggerContainer.toFront();
        mineParticlesGroup.toFront();

        boostParticles[3].toFront();
        boostParticles[2].toFront();

        // The minerals are raised after the patch and front block, so the mineral spray draws over
        // them.
        frontMinePatch.toFront();
        minePatchImage.toFront();

        mineralsParticles[0].toFront();
        mineralsParticles[1].toFront();

        if (bordelloPreview != null)
            bordelloPreview.toFront();

        if (rocket != null)
            rocket.toFront();

        girderController.toFront();
    }

    /**
     * Boost setup for identifier 300103: the side and slot 3 emitters are emptied, and stone
     * debris sits 20 below the digger center. A scoop group is built on each call: a wheel
     * spinning forever in a random direction at 0.5 to 1.5 s per turn, plus a holder. The scoop
     * swings between 45 and -45 degrees about its bottom, 1 s each way.
     */
    private void runX16MineBoostParticles() {
        boostParticles[0].setTimeCoefficient(0.4f);
        boostParticles[1].setTimeCoefficient(0.4f);
        mineralsParticles[0].setTimeCoefficient(1f);
        mineralsParticles[1].setTimeCoefficient(1f);
        boostParticles[2].setTimeCoefficient(0.8f);
        boostParticles[3].setTimeCoefficient(0.8f);

        boostParticles[0].unloadParticle();
        boostParticles[1].unloadParticle();
        boostParticles[2].loadParticle("particles/boosts/small_stones_x5");
        boostParticles[3].unloadParticle();

        boostParticles[2].setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center) - ScaleHelper.scale(20), Align.center);

        for (MineralsParticleController mineralsParticle : mineralsParticles) {
            mineralsParticle.setVisible(true);
        }

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        scoop = new Group();
        ScaleHelper.setSize(scoop, 134, 310);

        Image holder = new Image(atlas.findRegion("booster_scoop_holder"));
        ScaleHelper.setSize(holder, 99, 126);
        holder.setPosition(scoop.getWidth() / 2, 0, Align.bottom);
        holder.setOrigin(Align.center);
        // The holder is rotated 180 degrees around its center. It is added before the wheel, so it
        // is brought back to front afterwards to draw over it.
        holder.setRotation(180);
        scoop.addActor(holder);

        Image wheel = new Image(atlas.findRegion("booster_scoop_wheel"));
        ScaleHelper.setSize(wheel, 134, 134);
        wheel.setPosition(scoop.getWidth() / 2, holder.getTop() - ScaleHelper.scale(10), Align.center);
        scoop.addActor(wheel);

        holder.toFront();

        wheel.setOrigin(Align.center);
        wheel.addAction(Actions.forever(Actions.rotateBy(360 * MathUtils.randomSign(), MathUtils.random(0.5f, 1.5f))));

        mineScroller.addActor(scoop);
        scoop.setScale(0.9f);
        scoop.setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center) + ScaleHelper.scale(150), Align.bottom);
        scoop.setOrigin(Align.bottom);
        scoop.setRotation(45);
        scoop.addAction(Actions.forever(Actions.sequence(
                Actions.rotateTo(-45, 1),
                Actions.rotateTo(45, 1)
        )));

        diggerContainer.toFront();
        mineParticlesGroup.toFront();

        boostParticles[3].toFront();
        boostParticles[2].toFront();

        minePatchImage.toFront();

        if (leftMinePatchExtender != null)
            leftMinePatchExtender.toFront();

        if (rightMinePatchExtender != null)
            rightMinePatchExtender.toFront();

        frontMinePatch.toFront();

        mineralsParticles[0].toFront();
        mineralsParticles[1].toFront();

        if (bordelloPreview != null)
            bordelloPreview.toFront();

        if (rocket != null)
            rocket.toFront();

        girderController.toFront();
    }

    /**
     * Boost setup for caption prefix EFFECT_MINE_ROCKET: only rocket stone debris under the
     * digger, with the minerals shown. A new rocket group holds a RocketSpine in its active
     * animation. The rocket group stays after other effects end, until this effect's removal sets
     * needCloseRocket.
     */
    private void runRocketMineBoostParticles() {
        boostParticles[0].setTimeCoefficient(0.4f);
        boostParticles[1].setTimeCoefficient(0.4f);
        mineralsParticles[0].setTimeCoefficient(1f);
        mineralsParticles[1].setTimeCoefficient(1f);
        boostParticles[2].setTimeCoefficient(0.8f);
        boostParticles[3].setTimeCoefficient(0.8f);

        boostParticles[0].unloadParticle();
        boostParticles[1].unloadParticle();
        boostParticles[2].loadParticle("particles/boosts/small_stones_rocket");
        boostParticles[3].unloadParticle();

        boostParticles[2].setPosition(diggerContainer.getX(Align.center), diggerContainer.getY(Align.center) - ScaleHelper.scale(20), Align.center);

        for (MineralsParticleController mineralsParticle : mineralsParticles) {
            mineralsParticle.setVisible(true);
        }

        rocket = new Group();
        ScaleHelper.setSize(rocket, 146, 146);

        RocketSpine rocketSpine = new RocketSpine(assetManager);
        rocketSpine.setScale(0.33f);
        rocketSpine.setAnimation(RocketSpine.Kind.ACTIVE);
        rocketSpine.setPosition(rocket.getX() + rocket.getWidth() / 2, rocket.getY() + rocket.getHeight() / 2);

        rocket.addActor(rocketSpine);

        mineScroller.addActor(rocket);
        // The position uses the container's width and height, not its X and Y, so it does not
        // follow the digger when the digger moves.
        rocket.setPosition(diggerContainer.getWidth() / 2, diggerContainer.getHeight() - ScaleHelper.scale(110), Align.bottom);
        rocket.setOrigin(Align.bottom);

        diggerContainer.toFront();
        mineParticlesGroup.toFront();

        boostParticles[2].toFront();

        minePatchImage.toFront();
        frontMinePatch.toFront();

        if (bordelloPreview != null)
            bordelloPreview.toFront();

        if (rocket != null)
            rocket.toFront();

        girderController.toFront();
    }

    /**
     * Undoes every boost: restores the booster multiplier to 1 and empties all six boost slots. It
     * clears the swing so diggerSwinging stops, puts the digger upright at its resting height, and
     * returns earthfall controllers to default mode. It also hides minerals, removes the scoop,
     * and removes the rocket only when its effect has ended. It runs on the render thread after
     * any effect is removed.
     */
    private void removeBoostParticles() {
        diggerController.setBoosterMultiplier(1f);

        for (ParticleController particleController : boostParticles) {
            particleController.unloadParticle();
        }

        if (diggerBoosterAction != null) {
            diggerContainer.removeAction(diggerBoosterAction);
            diggerBoosterAction = null;
        }

        diggerContainer.setRotation(0);
        diggerContainer.setY(getDiggerOffset() + safeArea.bottom);

        for (ParticleController particleController : particleControllers) {
            if (particleController instanceof EarthfallParticleController) {
                ((EarthfallParticleController) particleController).activateDefault();
            }
        }

        for (MineralsParticleController mineralsParticle : mineralsParticles) {
            mineralsParticle.setVisible(false);
        }

        if (scoop != null)
            scoop.remove();

        scoop = null;

        if (rocket != null && needCloseRocket) {
            rocket.remove();

            rocket = null;
            needCloseRocket = false;
        }

        // Earthfall and boost slots were changed here, so animation states are re-derived so that
        // running controllers match energy and booster state again.
        checkAnimations();
    }

    /**
     * Nothing updates while hidden; setVisible replays the hidden time on show instead.
     */
    @Override
    public void act(float delta) {
        if (!isVisible()) return;

        super.act(delta);

        // While the interactive booster is active, or the mine boosters tutorial is not complete,
        // the view is pinned to the end of the scroll range every frame.
        if (isInteractiveBooster() || !CoreManager.getInstance().getTutorialManager().getState().isMineBoostersCompleted())
            scrollPane.setScrollPercentY(1f);

        autoScrollForTime(delta);
    }

    /**
     * When shown again, the elapsed hidden time in seconds is passed to act, so scrolling and
     * actions catch up. Example: hidden for 2500 ms gives act(2.5f).
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (!visible) {
            hideTime = System.currentTimeMillis();
        } else {
            act((System.currentTimeMillis() - hideTime) / 1000f);
        }
    }

    /**
     * Scrolls the mine down by one step proportional to the elapsed time, towards the end of the
     * range (scrollY grows downwards), where the digger sits.
     */
    private void autoScrollForTime(float delta) {
        if (!isAnimateAutoScroll()) return;

        // Example: delta 0.016 s with a visual multiplier of 1 gives 0.016 * 20 * 0.95 = 0.304
        // units before ScaleHelper scaling.
        float value = ScaleHelper.scale(delta * AUTO_SCROLL_SPEED_COEFFICIENT * mine.getVisualTimeMultiplier() * 0.95f);

        // ScrollPane clamps scrollY to the range from 0 to maxY, so a large step lands exactly on
        // maxY, which the equality check below needs.
        scrollPane.setScrollY(scrollPane.getScrollY() + value);

        // Auto scroll stops for good at the end of the range and only starts again when
        // checkAnimations turns it back on.
        if (scrollPane.getScrollY() == scrollPane.getMaxY()) {
            setAnimateAutoScroll(false);
        }
    }

    public DiggerController getDiggerController() {
        return diggerController;
    }

    /**
     * Disposes the scroller and the digger controller, each only if it is non-null.
     */
    @Override
    public void dispose() {
        if (mineScroller != null)
            mineScroller.dispose();

        if (diggerController != null)
            diggerController.dispose();
    }

    /**
     * Public so callers can start or stop the patch strip's frame animation; checkAnimations also
     * calls it with the digger's animation state.
     */
    public void setAnimateMinePatch(boolean animate) {
        if (animate) {
            minePatchImage.play();
        } else {
            minePatchImage.stop();
        }
    }
}
