/*
 * Builds and animates a family of engine graphics made of a back image, thin and thick switches
 * and a rotating disc, with subclasses supplying texture indices, counts and offsets. createViews
 * must run before startAnimations because it creates the switch lists that the animations iterate
 * over. It adds the images in drawing order: back first, then the switches, then the disc on top.
 * Each animation loops forever and checks isAnimated() only at the end of a full cycle, so parts
 * stop in their resting pose.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.common.ScaleHelper;

/**
 * Subclasses lay out images using x offsets measured from the horizontal center and y offsets
 * measured from the bottom, both passed through ScaleHelper.scale.
 */
abstract class Engine16Controller extends BaseEngineController {

    /**
     * The animations move images in this list along x.
     */
    protected Array<Image> horizontalSwitches;
    /**
     * The animations move images in this list along y. Subclasses rotate these images by 90
     * degrees.
     */
    protected Array<Image> verticalSwitches;
    private Image discImage;
    private Image backImage;
    /**
     * Holds the running rotation. animateDisc uses it to avoid starting a second rotation while
     * one is active.
     */
    private Action discAction;

    protected Engine16Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        horizontalSwitches = new Array<>();
        verticalSwitches = new Array<>();

        // A negative texture index means the part is not drawn. Each of the four parts is checked
        // the same way.
        if (backImageExists()) {
            backImage = new Image(getAssetManager().get(getTexturesPaths()[getBackTextureIndex()], Texture.class));
            backImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(backImage, 120, 103);
            backImage.setPosition(getWidth() / 2, 0, Align.bottom);

            addActor(backImage);
        }

        if (thinSwitchImageExists()) {
            // Thin switches go into horizontalSwitches, so they slide sideways. Their positions
            // come from the subclass's getThinSwitchPosition.
            for (int i = 0; i < getThinSwitchesQuantity(); i++) {
                final Image horizontalSwitch = new Image(getAssetManager().get(getTexturesPaths()[getThinSwitchTextureIndex()], Texture.class));
                horizontalSwitch.setTouchable(Touchable.disabled);
                ScaleHelper.setSize(horizontalSwitch, 5, 3);
                horizontalSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(getThinSwitchPosition(i).x),
                        ScaleHelper.scale(getThinSwitchPosition(i).y),
                        Align.left);

                horizontalSwitches.add(horizontalSwitch);
                addActor(horizontalSwitch);
            }
        }

        if (thickSwitchImageExists()) {
            // Runs after both lists exist because subclasses add their thick switches to them.
            createThickSwitches();
        }

        if (discTextureImageExists()) {
            discImage = new Image(getAssetManager().get(getTexturesPaths()[getDiscTextureIndex()], Texture.class));
            discImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(discImage, getDiscDiameter(), getDiscDiameter());
            discImage.setPosition(getWidth() / 2 + ScaleHelper.scale(getDiscCenterPosition().x),
                    ScaleHelper.scale(getDiscCenterPosition().y),
                    Align.center);
            // Centering the origin makes the rotation spin the disc in place instead of swinging
            // it around its corner.
            discImage.setOrigin(Align.center);

            addActor(discImage);
        }
    }

    @Override
    protected void startAnimations() {
        animateHorizontalSwitches();
        animateVerticalSwitches();
        animateDisc();
    }

    private void animateDisc() {
        // Makes repeated startAnimations calls harmless: a disc that is already spinning keeps its
        // single rotation.
        if (discImage.hasActions() || discAction != null) {
            return;
        }

        RepeatAction infiniteRotation = Actions.forever(Actions.sequence(
                        Actions.rotateBy(-360, 0.5f),
                        Actions.run(() -> {
                            if (isAnimated()) {
                                return;
                            }

                            // Clearing discAction lets the next startAnimations create a new
                            // rotation.
                            discImage.removeAction(discAction);
                            discAction = null;
                        })
                )
        );

        discAction = infiniteRotation;
        discImage.addAction(infiniteRotation);
    }

    private void animateHorizontalSwitches() {
        for (Image horizontalSwitch : horizontalSwitches) {
            // A switch that is already moving is skipped so that its actions do not stack.
            if (horizontalSwitch.hasActions()) {
                continue;
            }

            // Each switch gets its own random leg time (0.2 to 0.5 s) and start delay (0.2 to 1
            // s), so the switches move out of step.
            float time = MathUtils.random(0.2f, 0.5f);
            float delay = MathUtils.random(0.2f, 1f);
            int distance = 7;

            horizontalSwitch.addAction(Actions.delay(
                    delay,
                    Actions.forever(Actions.sequence(
                            Actions.moveBy(ScaleHelper.scale(distance), 0, time),
                            Actions.moveBy(ScaleHelper.scale(-distance), 0, time),
                            Actions.run(() -> {
                                if (isAnimated()) {
                                    return;
                                }

                                // clearActions removes the whole delay and forever chain. A switch
                                // stopped this way has no actions, so the next animate call
                                // restarts it.
                                horizontalSwitch.clearActions();
                            })
                    ))));
        }
    }

    private void animateVerticalSwitches() {
        for (Image verticalSwitch : verticalSwitches) {
            if (verticalSwitch.hasActions()) {
                continue;
            }

            // Uses the same random ranges as the horizontal switches, with a 6-unit travel along
            // y.
            float time = MathUtils.random(0.2f, 0.5f);
            float delay = MathUtils.random(0.2f, 1f);
            int distance = 6;

            verticalSwitch.addAction(Actions.delay(
                    delay,
                    Actions.forever(Actions.sequence(
                            Actions.moveBy(0, ScaleHelper.scale(distance), time),
                            Actions.moveBy(0, ScaleHelper.scale(-distance), time),
                            Actions.run(() -> {
                                if (isAnimated()) {
                                    return;
                                }

                                verticalSwitch.clearActions();
                            })
                    ))));
        }
    }

    protected abstract Vector2 getThinSwitchPosition(int index);

    /**
     * Subclasses use this value as the y step between consecutive thin switches in
     * getThinSwitchPosition.
     */
    protected abstract float getThinSwitchesSpacing();

    protected abstract void createThickSwitches();

    protected abstract Vector2 getDiscCenterPosition();

    protected abstract int getThinSwitchesQuantity();

    protected abstract int getThinSwitchTextureIndex();

    protected abstract int getThickSwitchTextureIndex();

    protected abstract int getBackTextureIndex();

    protected abstract float getDiscDiameter();

    protected abstract int getDiscTextureIndex();

    private boolean backImageExists() {
        return getBackTextureIndex() >= 0;
    }

    private boolean thinSwitchImageExists() {
        return getThinSwitchTextureIndex() >= 0;
    }

    private boolean thickSwitchImageExists() {
        return getThickSwitchTextureIndex() >= 0;
    }

    private boolean discTextureImageExists() {
        return getDiscTextureIndex() >= 0;
    }

}
