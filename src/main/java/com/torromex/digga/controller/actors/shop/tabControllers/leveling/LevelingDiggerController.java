/*
 * Builds the leveling shop's digger picture from a list of parts. Each Engine, Drill and Battery
 * part gets one view, and a Scoop part gets two views from the same part, the left one mirrored.
 * setUpViews stacks them from the bottom up (drill, battery, engine) and hangs the scoops from the
 * engine's top corners. Pressing a view swaps its draft image for the real part and tells the
 * parent shop to stop animating, mark the kind as hovered and disable touch; releasing undoes each
 * step. A click plays a tap and asks the parent to open the parts shop for that kind.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.leveling;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;

import java.util.ArrayList;
import java.util.List;

/**
 * Digger controller that contains all the detail controllers and handles their touches
 */

public class LevelingDiggerController extends Group implements Disposable {
    private AssetManager assetManager;
    private Group diggerContainer;
    private LevelingShopController parent;
    private LevelingDiggerPartViewController engineController;
    private LevelingDiggerPartViewController rightScoopController;
    private LevelingDiggerPartViewController drillController;
    private LevelingDiggerPartViewController leftScoopController;
    private LevelingDiggerPartViewController batteryController;
    /**
     * setParts appends the five current views here on each call, in a fixed order; stop() walks
     * this list.
     */
    private List<LevelingDiggerPartViewController> details = new ArrayList<LevelingDiggerPartViewController>();


    /**
     * The 300x300 scaled size only lasts until setParts reaches setUpViews, which sizes the group
     * from the part views. With a null list it stays at this size.
     */
    public LevelingDiggerController(LevelingShopController parent, AssetManager assetManager, List<Part> parts) {
        setSize(ScaleHelper.scale(300), ScaleHelper.scale(300));
        this.assetManager = assetManager;
        this.parent = parent;

        // Inner group holding every part view. Its origin is moved in the Drill case.
        diggerContainer = new Group();
        diggerContainer.setSize(getWidth(), getHeight());
        addActor(diggerContainer);

        setParts(parts);
    }

    /**
     * Method builds up all the detail pieces for the digger
     *
     * @param parts -  gets list of parts to process one by one
     */
    public void setParts(List<Part> parts) {
        // Returns before touching details or layout, so the group stays empty.
        if (parts == null) return;
        for (final Part part : parts) {
            switch (part.getPartKind()) {
                case Engine:
                    // Before a kind's view is replaced, the old view is taken off the container
                    // and its part views are released through setPart(null).
                    if (engineController != null) {
                        engineController.remove();
                        engineController.setPart(null);
                    }
                    // Sizes and the label and mark offsets are unscaled; the part view scales them
                    // through ScaleHelper.
                    engineController = new LevelingDiggerPartViewController(assetManager, part, 86, 64);
                    engineController.setOrigin(engineController.getWidth() / 2, engineController.getHeight() / 2);
                    setupListener(engineController, part);
                    engineController.createLabel(45, 26);
                    engineController.createMark(-97, -153, 32, 16);
                    diggerContainer.addActor(engineController);
                    break;
                // One Scoop part yields two views. Only the right one gets a level label and mark,
                // and only the left one is mirrored. Both get listeners, and processTouch switches
                // both whichever one is pressed.
                case Scoop:
                    if (leftScoopController != null) {
                        leftScoopController.remove();
                        leftScoopController.setPart(null);
                    }

                    if (rightScoopController != null) {
                        rightScoopController.remove();
                        rightScoopController.setPart(null);
                    }

                    rightScoopController = new LevelingDiggerPartViewController(assetManager, part, 84, 99);

                    diggerContainer.addActor(rightScoopController);

                    leftScoopController = new LevelingDiggerPartViewController(assetManager, part, 84, 99);

                    diggerContainer.addActor(leftScoopController);
                    rightScoopController.createLabel(37, 19);

                    rightScoopController.createMark(-142, -20, 231, 134);

                    leftScoopController.flipImage();

                    setupListener(leftScoopController, part);
                    setupListener(rightScoopController, part);

                    break;

                case Drill:
                    if (drillController != null) {
                        drillController.remove();
                        drillController.setPart(null);
                    }
                    drillController = new LevelingDiggerPartViewController(assetManager, part, 196, 134);

                    diggerContainer.addActor(drillController);
                    drillController.createLabel(84, 59);
                    drillController.createMark(63, 11, 93, 51);
                    // The drill pivots at its top center. The container's origin is computed from
                    // the drill's position at this moment, before setUpViews places it.
                    drillController.setOrigin(drillController.getWidth() / 2, drillController.getHeight());
                    diggerContainer.setOrigin(drillController.getX(Align.center), drillController.getY());
                    setupListener(drillController, part);

                    break;

                case Battery:
                    if (batteryController != null) {
                        batteryController.remove();
                        batteryController.setPart(null);
                    }
                    batteryController = new LevelingDiggerPartViewController(assetManager, part, 62, 24);

                    diggerContainer.addActor(batteryController);
                    batteryController.createLabel(17, 5);
                    batteryController.createMark(124, -137, 52, 41);

                    batteryController.setOrigin(batteryController.getWidth() / 2, batteryController.getHeight() / 2);
                    setupListener(batteryController, part);
                    break;

            }
        }
        // A kind missing from this call's list contributes whatever view an earlier call left, or
        // null.
        details.add(engineController);
        details.add(batteryController);
        details.add(drillController);
        details.add(leftScoopController);
        details.add(rightScoopController);
        // setUpViews reads all five views, so Engine, Scoop, Drill and Battery must each have
        // appeared in this call or an earlier one.
        setUpViews();

    }

    /**
     * Two scoops plus the engine side by side. With unscaled widths, 84 + 86 + 84 = 254 before
     * scaling.
     */
    float getDiggerWidth() {
        return leftScoopController.getWidth() + engineController.getWidth() + rightScoopController.getWidth();
    }

    /**
     * The engine, battery and drill stacked vertically: 64 + 24 + 134 = 222 before scaling. This
     * sum leaves out the two 2-unit gaps that setUpViews adds.
     */
    float getDiggerHeight() {
        return engineController.getHeight() + batteryController.getHeight() + drillController.getHeight();
    }

    /**
     * Method helps to setup detail's touch listeners
     *
     * @param detail - detail itself
     * @param part   - here need to get part to know part's kind
     */
    private void setupListener(final LevelingDiggerPartViewController detail, final Part part) {
        detail.setTouchable(Touchable.enabled);
        detail.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Press order: stop the parent's animation, mark hovered, show the real part, then
                // apply kind-specific effects, then disable the parent's touch. touchUp re-enables
                // it.
                parent.stopAnimation();
                parent.setHover(part.getPartKind(), true);
                detail.invertDetails(false);
                processTouch(part.getPartKind(), false);
                parent.setTouch(Touchable.disabled);
                // Returning ClickListener's result keeps the press tracked, so touchUp and clicked
                // are delivered for this pointer.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Reverses touchDown: the draft returns, the hover is cleared, animation restarts
                // and the parent's touch is enabled again.
                detail.invertDetails(true);
                processTouch(part.getPartKind(), true);
                parent.setHover(part.getPartKind(), false);
                parent.startAnimation();
                parent.setTouch(Touchable.enabled);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // ClickListener calls this on a release that counts as a click, after touchUp.
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                parent.openPartsShopRequest(part.getPartKind());
            }
        });
    }

    /**
     * Puts every listed view back into the draft state.
     */
    void stop() {
        for (LevelingDiggerPartViewController detail : details) {
            detail.invertDetails(true);
        }
    }

    /**
     * invert false means pressed. A scoop press switches both scoop views. An engine press hides
     * the parent's pets line at once with a zero-length fade and shows it again on release; other
     * kinds have no extra effect.
     */
    private void processTouch(PartKind kind, boolean invert) {
        if (kind == PartKind.Scoop) {
            rightScoopController.invertDetails(invert);
            leftScoopController.invertDetails(invert);
        } else if (kind == PartKind.Engine) {
            parent.getPetsLine().addAction(invert ? Actions.fadeIn(0) : Actions.fadeOut(0));
        }
    }

    /**
     * Method that places all the detail neatly
     */
    private void setUpViews() {
        // Layout goes bottom-up. Each view is centered horizontally with its bottom 2 scaled units
        // above the previous view's top. The scoops hang 16 scaled units below the engine's top,
        // 46 scaled units either side of the center line. The left scoop is anchored by its
        // top-right corner and the right by its top-left, so they mirror each other.
        setSize(getDiggerWidth(), getDiggerHeight());
        diggerContainer.setSize(getWidth(), getHeight());
        drillController.setPosition(diggerContainer.getWidth() / 2, ScaleHelper.scale(0), Align.bottom);
        batteryController.setPosition(diggerContainer.getWidth() / 2, drillController.getY() + drillController.getHeight() + ScaleHelper.scale(2), Align.bottom);
        engineController.setPosition(diggerContainer.getWidth() / 2, batteryController.getY() + batteryController.getHeight() + ScaleHelper.scale(2), Align.bottom);
        leftScoopController.setPosition(diggerContainer.getWidth() / 2 - ScaleHelper.scale(46), engineController.getY() + engineController.getHeight() - ScaleHelper.scale(16), Align.topRight);
        rightScoopController.setPosition(diggerContainer.getWidth() / 2 + ScaleHelper.scale(46), engineController.getY() + engineController.getHeight() - ScaleHelper.scale(16), Align.topLeft);
    }

    /**
     * For Scoop, this returns only the left view; getAnotherScoop gives the right one.
     */
    LevelingDiggerPartViewController getDetailByPart(PartKind kind) {
        LevelingDiggerPartViewController controller;
        switch (kind) {
            case Battery:
                controller = batteryController;
                break;
            case Engine:
                controller = engineController;
                break;
            case Scoop:
                controller = leftScoopController;
                break;

            case Drill:
                controller = drillController;
                break;

            default:
                controller = null;
        }

        return controller;
    }


    LevelingDiggerPartViewController getAnotherScoop() {
        return rightScoopController;
    }

    @Override
    public void dispose() {

    }

}
