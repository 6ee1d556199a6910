/*
 * Abstract base for engines built from optional layers. createViews adds background, pump,
 * foreground, rotors, air grates and a resizing scale, each only when the subclass returns an
 * image index of zero or more. The order of the addActor calls sets draw order, so later layers
 * cover earlier ones. startAnimations starts endless rotor spins and the scale loop here, then
 * passes the pump, possibly null, to the subclass's animatePump. Each loop checks isAnimated()
 * after a cycle and clears its own actions once that is false.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.views.ScissorGroup;

import java.util.LinkedList;
import java.util.List;

abstract class Engine24Controller extends BaseEngineController {

    /**
     * Stays null when getPumpImageIndex() is negative; animatePump still receives it.
     */
    private Image pump;
    /**
     * Null when there is no rotor image, which animateRotors checks for.
     */
    private List<Image> rotors;
    /**
     * Null when there is no scale image. animateScale resizes this container, not the image inside
     * it.
     */
    private ScissorGroup scaleContainer;

    protected Engine24Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        AssetManager assetManager = getAssetManager();
        // Every index used below points into this array, so a non-negative index past its end
        // would throw.
        String[] path = getTexturesPaths();
        Image bg;

        //background
        if (isBaseBgImageExists()) {
            bg = new Image(assetManager.<Texture>get(path[getBaseBgImageIndex()]));
            bg.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(bg, 120, 103);
            // Align.bottom puts the background's bottom centre at the controller's horizontal
            // middle.
            bg.setPosition(getWidth() / 2, 0, Align.bottom);
            addActor(bg);
        }

        if (isPumpImageExist()) {
            pump = new Image(assetManager.<Texture>get(path[getPumpImageIndex()]));
            // getPumpSize() gives raw units for ScaleHelper.setSize, while getPumpPosition() is
            // used directly as a coordinate.
            ScaleHelper.setSize(pump, getPumpSize().x, getPumpSize().y);
            pump.setPosition(getPumpPosition().x, getPumpPosition().y);
            addActor(pump);
        }

        //main view
        if (isBaseFgImageExists()) {
            // Only reached when a foreground index exists; the default hook adds nothing.
            createBaseFgImage();
        }

        //rotors
        if (isRotorImageExist()) {
            rotors = new LinkedList<Image>();
            // One rotor is created per returned position, and the array is fetched anew on every
            // pass.
            for (int i = 0; i < getRotorsPositions().length; i++) {
                Image rotor = new Image(assetManager.<Texture>get(path[getRotorImageIndex()]));
                ScaleHelper.setSize(rotor, getRotorSize().x, getRotorSize().y);
                Vector2 pos = getRotorsPositions()[i];
                rotor.setPosition(pos.x, pos.y);
                // Rotation pivots at the horizontal centre and at 47.5% of the height.
                rotor.setOrigin(rotor.getWidth() / 2, rotor.getHeight() * 0.475f);
                addActor(rotor);
                rotors.add(rotor);
            }
        }

        // Air grates are added after the rotors, so they draw over them; they are never animated.
        if (isAirGrateImageExist()) {
            for (int i = 0; i < getAirGratePositions().length; i++) {
                Image rotor = new Image(assetManager.<Texture>get(path[getAirGrateImageIndex()]));
                ScaleHelper.setSize(rotor, getAirGrateSize().x, getAirGrateSize().y);
                Vector2 pos = getAirGratePositions()[i];
                rotor.setPosition(pos.x, pos.y);
                addActor(rotor);
            }
        }

        //scale
        if (isScaleImageExist()) {
            scaleContainer = new ScissorGroup();
            Image scale = new Image(assetManager.<Texture>get(path[getScaleImageIndex()]));
            // The image keeps its 3 by 18 unit size. The container starts at the same size and
            // only the container is resized later.
            ScaleHelper.setSize(scale, 3, 18);
            Vector2 pos = getScalePosition();
            scaleContainer.setSize(scale.getWidth(), scale.getHeight());
            scaleContainer.setPosition(pos.x, pos.y);
            scaleContainer.addActor(scale);
            addActor(scaleContainer);
        }
    }

    @Override
    protected void startAnimations() {
        // The pump may be null here, so animatePump implementations must handle that case.
        animateRotors();
        animateScale();
        animatePump(pump);
    }

    private void animateScale() {
        // Covers both a missing scale and an already running loop, so repeated starts do not
        // stack.
        if (scaleContainer == null || scaleContainer.hasActions())
            return;

        // The low height is 1..5 and the high 9..17, both inclusive and then scaled. For example,
        // 3 and 12 with a duration of 0.5 give a 1 s cycle; the width stays unchanged.
        float heightA = ScaleHelper.scale(MathUtils.random(1, 5));
        float heightB = ScaleHelper.scale(MathUtils.random(9, 17));
        float duration = MathUtils.random(0.2f, 1f);

        RepeatAction action = Actions.forever(
                Actions.sequence(
                        Actions.sizeTo(scaleContainer.getWidth(), heightA, duration, Interpolation.swing),
                        Actions.sizeTo(scaleContainer.getWidth(), heightB, duration, Interpolation.swing),
                        Actions.run(() -> {
                            // Runs only after the grow step, so a stopped scale is left at
                            // heightB.
                            if (isAnimated())
                                return;

                            scaleContainer.clearActions();
                        })
                )
        );

        scaleContainer.addAction(action);
    }

    private void animateRotors() {
        if (rotors == null)
            return;

        for (Image rotor : rotors) {
            if (rotor.hasActions())
                continue;

            // The duration is the time for one full turn. The random sign, drawn once when the
            // action is built, fixes the direction for good.
            float duration = MathUtils.random(0.4f, 1.2f);
            rotor.addAction(
                    Actions.forever(
                            Actions.parallel(
                                    Actions.rotateBy(MathUtils.randomSign() * 360, duration),
                                    Actions.delay(duration,
                                            Actions.run(() -> {
                                                // Past 1000 turns the angle is set back to 0. Each
                                                // cycle adds a whole turn, so the rotor shows the
                                                // same orientation, and the stored value stops
                                                // growing.
                                                if (rotor.getRotation() > 360*1000)
                                                    rotor.setRotation(0);

                                                if (isAnimated() ) {
                                                    return;
                                                }

                                                rotor.clearActions();
                                            })
                                    )
                            )
                    )
            );
        }
    }

    private boolean isBaseBgImageExists() {
        // A negative index means the layer is absent; the other is*Exist checks follow the same
        // rule.
        return getBaseBgImageIndex() >= 0;
    }

    private boolean isBaseFgImageExists() {
        return getBaseFgImageIndex() >= 0;
    }

    private boolean isRotorImageExist() {
        return getRotorImageIndex() >= 0;
    }

    private boolean isAirGrateImageExist() {
        return getAirGrateImageIndex() >= 0;
    }

    private boolean isScaleImageExist() {
        return getScaleImageIndex() >= 0;
    }

    private boolean isPumpImageExist() {
        return getPumpImageIndex() >= 0;
    }

    /**
     * Hook for the foreground layer, which createViews calls only when getBaseFgImageIndex() is
     * zero or more; empty here.
     */
    protected void createBaseFgImage() {
    }

    /**
     * Called on every start with the pump field, which is null when there is no pump image.
     */
    protected abstract void animatePump(Actor target);

    public abstract int getBaseBgImageIndex();

    public abstract int getBaseFgImageIndex();

    protected abstract int getRotorImageIndex();

    protected abstract int getScaleImageIndex();


    protected abstract int getAirGrateImageIndex();

    protected abstract int getPumpImageIndex();

    /**
     * Used as given, so the values must already be in scaled coordinates.
     */
    protected abstract Vector2[] getRotorsPositions();

    protected abstract Vector2 getScalePosition();

    /**
     * Raw units that are handed to ScaleHelper.setSize.
     */
    protected abstract Vector2 getAirGrateSize();

    protected abstract Vector2 getRotorSize();

    protected abstract Vector2[] getAirGratePositions();

    protected abstract Vector2 getPumpPosition();

    protected abstract Vector2 getPumpSize();
}
