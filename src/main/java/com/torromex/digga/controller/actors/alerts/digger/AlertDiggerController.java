/*
 * A scene2d group that draws a digger from a base image plus engine, battery, drill and two scoop
 * views, and animates the swap from one set of parts to another. setParts places the old parts and
 * stores both lists. show then compares each new part with the old part of the same kind and plays
 * a hide-then-install animation for each one that changed. Every changed part ends by decrementing
 * a shared counter, and when it reaches zero the caller's callback runs and endless idle loops
 * start. push and scalePart add one-off jolts and highlight scaling.
 */
package com.torromex.digga.controller.actors.alerts.digger;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.ExtraInterpolation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Interpolation.ElasticIn;
import com.badlogic.gdx.math.Interpolation.ElasticOut;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.mine.ParticleController;
import com.torromex.digga.controller.actors.mine.digger.DiggerPartViewController;
import com.torromex.digga.controller.actors.mine.digger.engine.BaseEngineController;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.torromex.common.ScaleHelper.scale;

/**
 * Call setParts with an Engine part before push or show: both use engineController without a null
 * check, and only setParts or an engine switch creates it.
 */
public class AlertDiggerController extends Group implements Disposable {
    /**
     * The base texture is loaded synchronously in createBaseImage and unloaded in dispose; the two
     * particle paths are passed to ParticleController in addParticle.
     */
    private static final String BASE_IMAGE_PATH = "sprites/digger/digger_base.png";
    private static final String SMOKE_PARTICLE_PATH = "particles/tutorial/smoke";
    private static final String SPARKS_PARTICLE_PATH = "particles/tutorial/sparks";

    /**
     * The base image is a direct child of the group, not of diggerContainer, so shaking the
     * container does not move it; shakeAfterScoops shakes it separately.
     */
    private Image baseImage;
    private AssetManager assetManager;
    /**
     * Every part view lives here. setParts puts the origin at the drill's bottom centre, so the
     * rotations in generateShakeAction pivot there.
     */
    private Group diggerContainer;
    private BaseEngineController engineController;
    private DiggerPartViewController batteryController;
    private DiggerPartViewController drillController;
    private DiggerPartViewController leftScoopController;
    private DiggerPartViewController rightScoopController;
    /**
     * Stored by setParts and compared later in generatePartsSwitchAction when show is called.
     */
    private List<Part> oldParts, newParts;
    /**
     * Built in show; it runs once, either after a short delay when nothing changed or when the
     * last switch animation ends.
     */
    private Runnable animationCallback;
    /**
     * The number of switch animations still running; onSwitchAnimationEnd decrements it and fires
     * animationCallback when it reaches zero.
     */
    private int onSwitchingPartsCount = 0;

    public AlertDiggerController(AssetManager assetManager) {
        setSize(DiggerGame.getGameWidth(), scale(300));

        this.assetManager = assetManager;

        // The base image is added before diggerContainer, so it is drawn underneath all part
        // views.
        createBaseImage();

        diggerContainer = new Group();
        diggerContainer.setSize(getWidth(), getHeight());
        addActor(diggerContainer);

        // The four views start empty and are filled by setParts. The battery is added first and so
        // is drawn lowest, which is why push and show move it to the front.
        batteryController = new DiggerPartViewController(assetManager);
        diggerContainer.addActor(batteryController);

        drillController = new DiggerPartViewController(assetManager);
        diggerContainer.addActor(drillController);

        leftScoopController = new DiggerPartViewController(assetManager);
        diggerContainer.addActor(leftScoopController);

        rightScoopController = new DiggerPartViewController(assetManager);
        diggerContainer.addActor(rightScoopController);
    }

    private void createBaseImage() {
        assetManager.load(BASE_IMAGE_PATH, Texture.class);
        // finishLoadingAsset blocks until the texture is ready, so the get call on the next line
        // cannot fail for an unloaded asset.
        assetManager.finishLoadingAsset(BASE_IMAGE_PATH);

        baseImage = new Image(assetManager.get(BASE_IMAGE_PATH, Texture.class));
        baseImage.setTouchable(Touchable.disabled);

        ScaleHelper.setSize(baseImage, 7f, 100f);

        // The base image's top edge is centred horizontally, 63 scaled units below the group's
        // top.
        baseImage.setPosition(getWidth() / 2f, getHeight() - scale(63), Align.top);
        addActor(baseImage);
    }

    @Override
    public void dispose() {
        // Unloads only when the asset is loaded. The engine is disposed only if one was ever
        // built.
        if (assetManager.isLoaded(BASE_IMAGE_PATH)) assetManager.unload(BASE_IMAGE_PATH);
        batteryController.setPart(null);
        drillController.setPart(null);
        leftScoopController.setPart(null);
        rightScoopController.setPart(null);
        if (engineController != null) engineController.dispose();
    }

    /**
     * A null oldParts returns early and leaves any earlier lists and views in place. Kinds without
     * a case, such as Container, get no view, and a later part of a kind overrides an earlier one.
     */
    public void setParts(List<Part> oldParts, List<Part> newParts) {
        if (oldParts == null) return;

        this.oldParts = oldParts;
        this.newParts = newParts;

        for (Part part : oldParts) {
            switch (part.getPartKind()) {
                case Engine:
                    // The previous engine is detached and disposed before it is replaced, so
                    // repeated calls never leave two engine actors in the container.
                    if (engineController != null) {
                        engineController.remove();
                        engineController.dispose();
                    }

                    engineController = new BaseEngineController.Builder(part).build(assetManager);
                    engineController.setPosition(diggerContainer.getWidth() / 2f, diggerContainer.getHeight() - scale(11), Align.top);
                    engineController.setOrigin(engineController.getWidth() / 2f, engineController.getHeight() / 2f);
                    diggerContainer.addActor(engineController);

                    break;
                case Scoop:
                    leftScoopController.setPart(part);
                    rightScoopController.setPart(part);

                    // A negative width mirrors the left scoop. Math.abs keeps it negative on
                    // repeated calls: a width of 50 becomes -50, and -50 stays -50.
                    leftScoopController.setWidth(-Math.abs(leftScoopController.getWidth()));
                    // Both scoops are anchored 40 scaled units either side of the centre and 53
                    // below the top, so the layout is symmetric.
                    leftScoopController.setPosition(diggerContainer.getWidth() / 2f - scale(40),
                            diggerContainer.getHeight() - scale(53), Align.topLeft);
                    rightScoopController.setPosition(diggerContainer.getWidth() / 2f + scale(40),
                            diggerContainer.getHeight() - scale(53), Align.topLeft);
                    break;
                case Drill:
                    drillController.setPart(part);
                    drillController.setPosition(diggerContainer.getWidth() / 2f,
                            diggerContainer.getHeight() - scale(134), Align.top);
                    // The origin is the drill's top centre, because y grows upward in scene2d.
                    drillController.setOrigin(drillController.getWidth() / 2f, drillController.getHeight());

                    // The drill is top-aligned, so its getY is its bottom edge. The container
                    // therefore pivots about the drill's bottom centre.
                    diggerContainer.setOrigin(drillController.getX(Align.center), drillController.getY());
                    break;
                case Battery:
                    batteryController.setPart(part);
                    // A centred origin makes the scale animations in hideBattery and
                    // installBatteryAnimated grow and shrink about the battery's middle.
                    batteryController.setOrigin(batteryController.getWidth() / 2f, batteryController.getHeight() / 2f);
                    batteryController.setPosition(diggerContainer.getWidth() / 2f,
                            diggerContainer.getHeight() - scale(104), Align.top);
                    break;
            }
        }
    }

    public void push(boolean right) {
        // mod flips every vertical offset. With right=true the engine moves up 60 scaled units and
        // the battery and drill move down 30; with false the directions reverse.
        float mod = right ? 3f : -3f;

        // Raised so the battery is drawn over the engine while both move.
        batteryController.toFront();
        engineController.addAction(sequence(
                Actions.moveBy(0f, scale(20f * mod), .08f, Interpolation.bounceOut)
        ));

        batteryController.addAction(sequence(
                Actions.moveBy(0f, scale(-10f * mod), .08f, Interpolation.bounceOut)
        ));

        // The scoop origin is set before scaling and rotating so both pivot about the same point.
        leftScoopController.setOrigin(scale(10), scale(91));

        leftScoopController.addAction(sequence(
                scaleTo(1f, .9f, 0.14f, Interpolation.pow2)
        ));
        // The left scoop tilts to 6 degrees and the right to -6, mirror images. Only the
        // horizontal shift depends on mod: -4*mod gives -12 scaled units for right=true.
        leftScoopController.addAction(sequence(
                parallel(
                        rotateTo(6f, .16f, Interpolation.pow2),
                        Actions.moveBy(scale(-4f * mod), 0f, .16f, Interpolation.pow2)
                )
        ));

        rightScoopController.setOrigin(scale(10), scale(91));

        rightScoopController.addAction(sequence(
                scaleTo(1f, .9f, 0.14f, Interpolation.pow2)
        ));
        rightScoopController.addAction(sequence(
                parallel(
                        rotateTo(-6f, .16f, Interpolation.pow2),
                        Actions.moveBy(scale(4f * mod), 0f, .16f, Interpolation.pow2)
                )
        ));

        // The drill's drop uses an elastic ease, so it overshoots before settling.
        drillController.addAction(sequence(
                Actions.moveBy(0f, scale(-10f * mod), .25f, new ElasticIn(1f, 2f, 2, 1f))
        ));
    }

    public void scalePart(PartKind partKind) {
        // This sequence serves the drill or the battery only, never both, because one Action
        // instance runs on a single actor. The scoops each get their own sequence.
        SequenceAction baseScale = sequence(
                scaleTo(2f, 2f, .3f),
                delay(1.2f),
                scaleTo(1f, 1f, .3f)
        );

        // Scoops hold the double size for 0.3s, while drill and battery hold it for 1.2s
        // (0.3+1.2+0.3 = 1.8s in all). Engine and Container kinds are ignored.
        if (partKind == PartKind.Scoop) {
            leftScoopController.addAction(sequence(
                    scaleTo(2f, 2f, .3f),
                    delay(.3f),
                    scaleTo(1f, 1f, .3f)
            ));
            rightScoopController.addAction(sequence(
                    scaleTo(2f, 2f, .3f),
                    delay(.3f),
                    scaleTo(1f, 1f, .3f)
            ));
        } else if (partKind == PartKind.Drill) {
            drillController.addAction(baseScale);
        } else if (partKind == PartKind.Battery) {
            batteryController.addAction(baseScale);
        }
    }

    public void show(Runnable callback) {
        // The callback is not run now. The wrapper runs once all switch animations finish: it
        // calls the caller's callback, then starts the idle loops below.
        animationCallback = () -> {
            DelegateHelper.run(callback);

            batteryController.toFront();
            engineController.setAnimated(true);

            // Each loop moves down and then up by the same amount, so every cycle ends where it
            // began.
            engineController.addAction(forever(sequence(
                    Actions.moveBy(0f, scale(-5), .08f, Interpolation.bounceOut),
                    Actions.moveBy(0f, scale(5), .08f, Interpolation.bounceOut)
            )));

            batteryController.addAction(forever(sequence(
                    Actions.moveBy(0f, scale(-5), .08f, Interpolation.bounceOut),
                    Actions.moveBy(0f, scale(5), .08f, Interpolation.bounceOut)
            )));

            // The origin is set again because an install may have changed the scoop's part and
            // size since setParts.
            leftScoopController.setOrigin(scale(10), scale(91));

            leftScoopController.addAction(forever(sequence(
                    scaleTo(1f, .9f, 0.14f, Interpolation.pow2),
                    scaleTo(1f, 1f, 0.14f, Interpolation.pow2)
            )));
            leftScoopController.addAction(forever(sequence(
                    parallel(
                            rotateTo(6f, .16f, Interpolation.pow2),
                            Actions.moveBy(scale(-4), 0f, .16f, Interpolation.pow2)
                    ),
                    parallel(
                            rotateTo(0f, .16f, Interpolation.pow2),
                            Actions.moveBy(scale(4), 0f, .16f, Interpolation.pow2)
                    )
            )));

            rightScoopController.setOrigin(scale(10), scale(91));

            rightScoopController.addAction(forever(sequence(
                    scaleTo(1f, .9f, 0.14f, Interpolation.pow2),
                    scaleTo(1f, 1f, 0.14f, Interpolation.pow2)
            )));
            rightScoopController.addAction(forever(sequence(
                    parallel(
                            rotateTo(-6f, .16f, Interpolation.pow2),
                            Actions.moveBy(scale(4), 0f, .16f, Interpolation.pow2)
                    ),
                    parallel(
                            rotateTo(0f, .16f, Interpolation.pow2),
                            Actions.moveBy(scale(-4), 0f, .16f, Interpolation.pow2)
                    )
            )));

            // The drill drops with an elastic-in ease and returns with an elastic-out ease, for a
            // net offset of zero per cycle.
            drillController.addAction(forever(sequence(
                    Actions.moveBy(0f, scale(-10), .25f, new ElasticIn(1f, 2f, 2, 1f)),
                    Actions.moveBy(0f, scale(10), .25f, new ElasticOut(1f, 2f, 3, 1f))
            )));
        };

        generatePartsSwitchAction();
    }

    private void generatePartsSwitchAction() {
        List<Part> partsToAction  = new LinkedList<>();

        // If either list is missing, no part switches and only the delayed callback below runs.
        if (newParts != null && oldParts != null) {
            // Old parts are keyed by kind. Every kind in newParts must also appear in oldParts,
            // because the lookup result is dereferenced directly.
            Map<PartKind, Part> idToPart = Stream.of(oldParts).collect(Collectors.toMap(Part::getPartKind, e -> e));

            for (Part part : newParts) {
                // A new part whose identifier matches the old part of the same kind needs no
                // animation.
                if (idToPart.get(part.getPartKind()).getPartData().getIdentifier() == part.getPartData().getIdentifier())
                    continue;

                partsToAction.add(part);
            }
        }

        // With nothing to switch, the callback runs after 0.2s and is then cleared, so it cannot
        // fire again.
        if (partsToAction.size() == 0) {
            addAction(sequence(
                    delay(.2f),
                    run(() -> {
                        if (animationCallback != null) animationCallback.run();
                        animationCallback = null;
                    })
            ));
        }

        // The counter equals the number of animations started. For example, if battery and drill
        // both changed it starts at 2, and the callback fires on the second end.
        onSwitchingPartsCount = partsToAction.size();

        Stream.of(partsToAction).forEach(this::startPartSwitchAction);
    }

    private void startPartSwitchAction(Part part) {
        // Each branch must end with exactly one onSwitchAnimationEnd call, either through the
        // shake methods or directly, or the counter never reaches zero.
        switch (part.getPartKind()) {
            case Engine:
                switchEngine(part);
                break;
            case Scoop:
                switchScoops(part);
                break;
            case Drill:
                switchDrill(part);
                break;
            case Battery:
                switchBattery(part);
                break;
            // A Container has no view, so it only waits 0.2s and counts itself as finished.
            case Container:
                addAction(sequence(
                        delay(.2f),
                        run(this::onSwitchAnimationEnd)
                ));
                break;
        }
    }

    private void onSwitchAnimationEnd() {
        onSwitchingPartsCount--;

        // The callback fires only when the count hits exactly zero. It is not cleared here, but
        // any further decrement takes the count below zero, so it does not run twice.
        if (onSwitchingPartsCount == 0 && animationCallback != null) {
            animationCallback.run();
        }
    }

    private void switchBattery(Part part) {
        hideBattery();
        // The 0.4s delay matches the hide animation, so the new battery appears only after the old
        // one has faded out.
        addAction(delay(.4f, run(() -> installBatteryAnimated(part))));
    }

    private void hideBattery() {
        batteryController.addAction(sequence(
                parallel(
                        scaleTo(2f, 2f, .4f, Interpolation.exp10Out),
                        alpha(0f, .35f, Interpolation.exp10Out)
                )
        ));
    }

    private void installBatteryAnimated(Part part) {
        batteryController.setPart(part);
        batteryController.setOrigin(batteryController.getWidth() / 2f, batteryController.getHeight() / 2f);
        batteryController.setPosition(getWidth() / 2f, getHeight() - scale(104), Align.top);

        // The instant jump to 3x is followed by a shrink to 1x. The fade back to full alpha is
        // needed because hideBattery left the battery fully transparent.
        batteryController.addAction(sequence(
                scaleTo(3f, 3f),
                parallel(
                        scaleTo(1f, 1f, .3f, Interpolation.exp5In),
                        alpha(1f, .2f, Interpolation.exp5In)
                )
        ));

        addAction(delay(.4f, run(() -> {
            shakeDrilla(part);
            // The burst is placed at the battery's centre: its top sits 104 scaled units below the
            // group's top, so half its height lower is the middle.
            addParticle(getWidth() / 2f, getHeight() - scale(104) - batteryController.getHeight() / 2f, Align.center);
        })));
    }

    private void switchDrill(Part part) {
        hideDrill();
        addAction(delay(.3f, run(() -> installDrillAnimated(part))));
    }

    private void hideDrill() {
        // Moving down by the full game height carries the drill off the bottom of the screen.
        float dilta = -DiggerGame.getGameHeight();

        drillController.addAction(Actions.moveBy(0f, dilta, .6f, Interpolation.exp10Out));
    }

    private void installDrillAnimated(Part part) {
        drillController.setPart(part);

        // The new drill starts far below, then swings up into its resting slot. The shake and
        // particles start 0.1s into the 0.3s move.
        drillController.setPosition(getWidth() / 2f, -DiggerGame.getGameHeight(), Align.top);
        drillController.setOrigin(drillController.getWidth() / 2f, drillController.getHeight());

        float x = getWidth() / 2f;
        float y = getHeight() - scale(134);

        drillController.addAction(parallel(
                moveToAligned(x, y, Align.top, .3f, new Interpolation.SwingOut(1f)),
                delay(.1f, run(() -> {
                    shakeDrilla(part);
                    addParticle(x, y, Align.center);
                }))
        ));
    }

    private void switchEngine(Part part) {
        hideEngine();
        addAction(delay(.3f, run(() -> installEngineAnimated(part))));
    }

    private void hideEngine() {
        // The old engine flies up by half the game height before being replaced.
        float dilta = DiggerGame.getGameHeight() / 2;

        engineController.addAction(Actions.moveBy(0f, dilta, .4f, Interpolation.exp10Out));
    }

    private void installEngineAnimated(Part part) {
        // The old engine actor is discarded and a new one is built for the part. It starts with
        // its bottom at the game height, above the group, and drops into place.
        engineController.dispose();
        engineController.remove();

        engineController = new BaseEngineController.Builder(part).build(assetManager);
        engineController.setPosition(diggerContainer.getWidth() / 2f, DiggerGame.getGameHeight(), Align.bottom);
        engineController.setOrigin(engineController.getWidth() / 2f, engineController.getHeight() / 2f);
        diggerContainer.addActor(engineController);

        float x = diggerContainer.getWidth() / 2f;
        float y = diggerContainer.getHeight() - scale(11);

        engineController.addAction(parallel(
                delay(.12f, run(() -> {
                    shakeDrilla(part);
                    // The burst appears at the engine's bottom edge, since y is where its top
                    // comes to rest.
                    addParticle(x, y - engineController.getHeight(), Align.center);
                })),
                moveToAligned(x, y, Align.top, .3f, new Interpolation.SwingOut(1f))
        ));
    }

    private void switchScoops(Part part) {
        hideScoops();
        addAction(delay(.4f, run(() -> installScoopsAnimated(part))));
    }

    private void hideScoops() {
        // The left scoop moves left by its own x, ending at x 0, and the right scoop moves right
        // by the same amount. For example, x=100 moves each scoop 100 units outward.
        float dilta = leftScoopController.getX();

        leftScoopController.addAction(Actions.moveBy(-dilta, 0f, .5f, Interpolation.exp10Out));
        rightScoopController.addAction(Actions.moveBy(dilta, 0f, .5f, Interpolation.exp10Out));
    }

    private void installScoopsAnimated(Part part) {
        leftScoopController.setPart(part);
        rightScoopController.setPart(part);

        leftScoopController.setWidth(-leftScoopController.getWidth());

        // Two bursts mark the engine's right and left edges, 20 scaled units above its bottom.
        addParticle(engineController.getRight(), engineController.getY() + scale(20), Align.left);
        addParticle(engineController.getX(), engineController.getY() + scale(20), Align.left);

        float y = getHeight() - scale(53);

        // The scoops start at the group's outer edges and spring inward to the same anchors
        // setParts uses.
        leftScoopController.setPosition(0, y, Align.topRight);
        rightScoopController.setPosition(getWidth(), y, Align.topLeft);

        leftScoopController.addAction(moveToAligned(getWidth() / 2f - scale(40), y, Align.topLeft, .4f, ExtraInterpolation.smoothSpring));
        rightScoopController.addAction(parallel(
                delay(.12f / .99f, run(() -> shakeDrilla(part))),
                moveToAligned(getWidth() / 2f + scale(40), y, Align.topLeft, .4f, ExtraInterpolation.smoothSpring)
        ));
    }

    private void shakeDrilla(Part part) {
        // Each kind here reaches exactly one onSwitchAnimationEnd through its shake method.
        if (part.getPartKind() == PartKind.Scoop) {
            shakeAfterScoops();
        } else if (part.getPartKind() == PartKind.Engine) {
            shakeAfterEngine();
        } else if (part.getPartKind() == PartKind.Drill) {
            shakeAfterDrill();
        } else if (part.getPartKind() == PartKind.Battery) {
            shakeAfterBattery();
        }
    }

    private void shakeAfterBattery() {
        // Battery and scoop installs share one shake, which reports the end of the animation.
        shakeAfterScoops();
    }

    private void shakeAfterDrill() {
        // The container bounces up 10 scaled units in 0.08s and back in 0.16s, then reports the
        // end after 0.2s more.
        Action leftScoopAction = sequence(
                Actions.moveBy(0f, scale(10), .08f, Interpolation.pow2OutInverse),
                Actions.moveBy(0f, -scale(10), .16f, Interpolation.pow2OutInverse)
        );

        diggerContainer.addAction(sequence(
                parallel(leftScoopAction),
                delay(.2f, run(this::onSwitchAnimationEnd))
        ));

    }

    private void shakeAfterEngine() {
        Action baseAction = generateShakeAction(.25f);
        // The container dips 10 scaled units and recovers while the shake runs in parallel; the
        // end is reported 0.2s after the longer of the two finishes.
        Action leftScoopAction = sequence(
                Actions.moveBy(0f, -scale(10), .08f, Interpolation.pow2OutInverse),
                Actions.moveBy(0f, scale(10), .16f, Interpolation.pow2OutInverse)
        );

        diggerContainer.addAction(sequence(
                parallel(baseAction, leftScoopAction),
                delay(.2f, run(this::onSwitchAnimationEnd))
        ));

    }

    private void shakeAfterScoops() {
        // The base image gets its own copy of the shake so it moves in step with the parts. Only
        // the container's sequence reports the end, so the counter drops once.
        diggerContainer.addAction(sequence(
                generateShakeAction(.25f),
                run(this::onSwitchAnimationEnd)
        ));

        baseImage.addAction(generateShakeAction(.25f));
    }

    private Action generateShakeAction(float duration) {
        // The shake has five equal steps, so 0.25s gives 0.05s per step. The rotations alternate
        // -2.5, 2.5, -1, 1 and end at 0 degrees.
        float dur = duration / 5f;

        return sequence(
                parallel(
                        rotateTo(-2.5f, dur, Interpolation.pow2OutInverse),
                        Actions.moveBy(scale(-2), 0f, dur)
                ),
                parallel(
                        rotateTo(2.5f, dur, Interpolation.pow2OutInverse),
                        Actions.moveBy(scale(4), 0f, dur)
                ),

                parallel(
                        rotateTo(-1f, dur, Interpolation.pow2OutInverse),
                        Actions.moveBy(scale(-3), 0f, dur)
                ),
                parallel(
                        rotateTo(1f, dur, Interpolation.pow2OutInverse),
                        Actions.moveBy(scale(3), 0f, dur)
                ),

                parallel(
                        rotateTo(0f, dur, Interpolation.pow2OutInverse),
                        Actions.moveBy(scale(-1), 0f, dur)
                )
        );
    }

    /**
     * Smoke and sparks play once each at the same point at half time speed. They are added to the
     * group, not the container, and the container is then raised so the parts are drawn over them.
     */
    private void addParticle(float x, float y, int align) {
        ParticleController smoke = new ParticleController(assetManager);
        smoke.loadParticle(SMOKE_PARTICLE_PATH);
        smoke.setTimeCoefficient(.5f);
        smoke.setPosition(x, y, align);
        smoke.playOnceAnimation();
        addActor(smoke);

        ParticleController sparks = new ParticleController(assetManager);
        sparks.loadParticle(SPARKS_PARTICLE_PATH);
        sparks.setTimeCoefficient(.5f);
        sparks.setPosition(x, y, align);
        sparks.playOnceAnimation();
        addActor(sparks);

        diggerContainer.toFront();
    }
}
