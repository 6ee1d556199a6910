/*
 * Builds and animates an engine view from optional parts: a base image, a rotor group of four
 * mirrored blades, two switcher sets, antennas and pumps. Subclasses supply the texture table, one
 * texture index per part and the position arrays. A negative index leaves that part out, and each
 * array's length sets how many copies are made. createViews must run before startAnimations, which
 * animates only the part lists it finds non-null. After each full cycle a loop checks isAnimated()
 * and stops, resetting rotor blades to 0 and leaving switchers at their starting angle.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

import java.util.LinkedList;
import java.util.List;

import static com.badlogic.gdx.math.Interpolation.exp5;
import static com.badlogic.gdx.math.Interpolation.swingOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

abstract class Engine23Controller extends BaseEngineController {

    //region View parameters

    private Group rotor;
    /**
     * Both rotor and rotors stay null when getRotorImageIndex() is negative, and animateRotor
     * relies on that null to skip the blades.
     */
    private List<Image> rotors;

    /**
     * These lists are filled in position-array order and stay null when their texture index is
     * negative, which the animate methods check.
     */
    private List<Image> switchers;
    private List<Image> otherSwitchers;
    private List<Image> antennas;

    //endregion

    protected Engine23Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // All views are built here; no superclass createViews is called.
        final AssetManager manager = getAssetManager();
        final String[] texturesPaths = getTexturesPaths();

        if (isBaseImageExists()) {
            // Sized 120 by 103 and anchored by its bottom centre on this actor's bottom edge. It
            // is added first, so every later part draws over it.
            Image img = new Image(manager.get(texturesPaths[getBaseImageIndex()], Texture.class));
            img.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(img, 120, 103);
            img.setPosition(getWidth() / 2f, 0, Align.bottom);
            addActor(img);
        }

        if (isRotorImageExists()) {
            // The blades below are placed against the group's width and height, so
            // prepareRotorGroup must return a group that is already sized.
            rotor = prepareRotorGroup();
            rotors = new LinkedList<>();
            Texture texture = manager.get(texturesPaths[getRotorImageIndex()], Texture.class);

            // One texture is flipped four ways so the blades mirror each other: flipped in x at
            // top left, unflipped at top right, flipped in y at bottom right, flipped in both at
            // bottom left.
            Sprite sprite = new Sprite(texture);
            sprite.flip(true, false);
            Image rotorImg = new Image(sprite);
            ScaleHelper.setSize(rotorImg, 13, 13);
            rotorImg.setPosition(0, rotor.getHeight(), Align.topLeft);
            rotors.add(rotorImg);
            // Each blade's origin is shifted about half the group size from the blade toward the
            // group's interior. The small tilt in animateRotor therefore swings each blade about a
            // point inside the group rather than about its own corner.
            rotorImg.setOrigin(rotorImg.getX() + rotor.getWidth() / 2f, rotorImg.getY() - rotor.getHeight() / 2f - rotorImg.getHeight() * 0.95f);
            rotor.addActor(rotorImg);

            sprite = new Sprite(texture);
            sprite.flip(false, false);
            rotorImg = new Image(sprite);
            ScaleHelper.setSize(rotorImg, 13, 13);
            rotorImg.setPosition(rotor.getWidth(), rotor.getHeight(), Align.topRight);
            rotors.add(rotorImg);
            rotorImg.setOrigin(rotorImg.getX() - rotor.getWidth() / 2f - rotorImg.getWidth() * 1.4f, rotorImg.getY() - rotor.getHeight() / 2f - rotorImg.getHeight() * 0.95f);
            rotor.addActor(rotorImg);

            sprite = new Sprite(texture);
            sprite.flip(false, true);
            rotorImg = new Image(sprite);
            ScaleHelper.setSize(rotorImg, 13, 13);
            rotorImg.setPosition(rotor.getWidth(), 0, Align.bottomRight);
            rotors.add(rotorImg);
            rotorImg.setOrigin(rotorImg.getX() - rotor.getWidth() / 2f - rotorImg.getWidth() * 1.4f, rotorImg.getY() + rotor.getHeight() / 2f);
            rotor.addActor(rotorImg);

            sprite = new Sprite(texture);
            sprite.flip(true, true);
            rotorImg = new Image(sprite);
            ScaleHelper.setSize(rotorImg, 13, 13);
            rotorImg.setPosition(0, 0, Align.bottomLeft);
            rotors.add(rotorImg);
            rotorImg.setOrigin(rotorImg.getX() + rotor.getWidth() / 2f, rotorImg.getY() + rotor.getHeight() / 2f);
            rotor.addActor(rotorImg);

            rotor.setOrigin(Align.center);

            addActor(rotor);
        }

        if (isSwitcherImageExists()) {
            switchers = new LinkedList<>();
            for (int i = 0; i < getSwitchersPositions().length; i++) {
                Image img = new Image(manager.get(texturesPaths[getSwitcherImageIndex()], Texture.class));
                final Vector2 position = getSwitchersPositions()[i];
                img.setPosition(position.x, position.y);
                addActor(img);
                img.setOrigin(Align.center);
                // MathUtils.random(0, 4) draws an integer with both ends included, so the start
                // angle is one of 0, 90, 180, 270 or 360 degrees.
                img.setRotation(MathUtils.random(0, 4) * 90);
                switchers.add(img);
            }
        }

        if (isOtherSwitcherImageExists()) {
            otherSwitchers = new LinkedList<>();
            for (int i = 0; i < getOtherSwitchersPositions().length; i++) {
                Image img = new Image(manager.get(texturesPaths[getOtherSwitcherImageIndex()], Texture.class));
                final Vector2 position = getOtherSwitchersPositions()[i];
                img.setPosition(position.x, position.y);
                addActor(img);
                img.setOrigin(Align.center);
                img.setRotation(MathUtils.random(0, 4) * 90);
                otherSwitchers.add(img);
            }
        }

        if (isAntennaImageExists()) {
            antennas = new LinkedList<>();
            for (int i = 0; i < getAntennaPositions().length; i++) {
                Image img = new Image(manager.get(texturesPaths[getAntennaImageIndex()], Texture.class));
                final Vector2 position = getAntennaPositions()[i];
                img.setPosition(position.x, position.y);
                addActor(img);
                antennas.add(img);
            }
        }

        // Pumps are placed but kept in no list, so no animation ever touches them.
        if (isPumpImageExists()) {
            for (int i = 0; i < getPumpPositions().length; i++) {
                Image img = new Image(manager.get(texturesPaths[getPumpImageIndex()], Texture.class));
                final Vector2 position = getPumpPositions()[i];
                img.setPosition(position.x, position.y);
                addActor(img);
            }
        }
    }

    @Override
    protected void startAnimations() {
        // Each animate method skips a null list and any actor that already has actions, so
        // repeated calls do not stack loops.
        animateRotor();
        animateSwitchers();
        animateOtherSwitchers();
        animateAntennas();
    }

    private void animateAntennas() {
        if (antennas == null) return;

        for (Actor actor : antennas) {
            if (actor.hasActions()) continue;

            applyAntennaAction(actor);
        }
    }

    private void animateRotor() {
        if (rotor == null) return;

        for (Actor actor : rotors) {
            if (actor.hasActions()) continue;

            // Each blade gets its own duration of 0.2 to 0.8 s per half swing, so the four blades
            // rock between 7 and -7 degrees out of step.
            final float time = MathUtils.random(0.2f, 0.8f);
            actor.addAction(forever(
                    sequence(
                            rotateTo(7f, time, exp5),
                            rotateTo(-7f, time, exp5),
                            run(() -> {
                                // After a full swing with isAnimated() false, the loop is removed
                                // and replaced by a one-off ease back to 0 degrees over half the
                                // swing time. The rotor check skips this if the field is null by
                                // then.
                                if (isAnimated()) return;

                                if (rotor == null) return;

                                actor.clearActions();
                                actor.addAction(rotateTo(0, time / 2, Interpolation.smooth));
                            })
                    )
            ));
        }
    }

    private void animateSwitchers() {
        if (switchers == null) return;

        for (Actor actor : switchers) {
            if (actor.hasActions()) continue;

            actor.addAction(generateRotationAction(actor));
        }
    }

    private void animateOtherSwitchers() {
        if (otherSwitchers == null) return;

        for (Actor actor : otherSwitchers) {
            if (actor.hasActions()) continue;

            actor.addAction(generateRotationAction(actor));
        }
    }

    private Action generateRotationAction(Actor actor) {
        // Fixed when built: an integer target of 0 to 145 degrees, the current rotation as the
        // return angle, and one 0.4 to 0.8 s duration for both swings. rotateTo uses absolute
        // angles, so every cycle returns to the quarter-turn angle set in createViews.
        final float targetRotation = MathUtils.random(0, 145);
        final float oldRotation = actor.getRotation();
        final float time = MathUtils.random(0.4f, 0.8f);
        return forever(
                sequence(
                        rotateTo(targetRotation, time, swingOut),
                        rotateTo(oldRotation, time, swingOut),
                        run(() -> {
                            // Runs after the return swing, so a stopped switcher rests at its
                            // starting angle.
                            if (isAnimated()) return;

                            actor.clearActions();
                        })
                )
        );
    }

    /**
     * Subclasses set the antenna's pivot and looping action here; the base calls it only for
     * antennas with no actions.
     */
    protected abstract void applyAntennaAction(Actor actor);
    protected abstract Group prepareRotorGroup();

    /**
     * A negative index from the matching getter means the part is not built; 0 is a valid index.
     */
    private boolean isBaseImageExists() {
        return getBaseImageIndex() >= 0;
    }

    private boolean isRotorImageExists() {
        return getRotorImageIndex() >= 0;
    }

    private boolean isSwitcherImageExists() {
        return getSwitcherImageIndex() >= 0;
    }

    private boolean isOtherSwitcherImageExists() {
        return getOtherSwitcherImageIndex() >= 0;
    }

    private boolean isAntennaImageExists() {
        return getAntennaImageIndex() >= 0;
    }

    private boolean isPumpImageExists() {
        return getPumpImageIndex() >= 0;
    }

    public abstract int getBaseImageIndex();
    protected abstract int getRotorImageIndex();
    protected abstract int getSwitcherImageIndex();
    protected abstract int getOtherSwitcherImageIndex();
    protected abstract int getAntennaImageIndex();
    protected abstract int getPumpImageIndex();

    /**
     * Each vector is a bottom-left position in this actor's coordinates. An array is read only
     * when its matching texture index is non-negative.
     */
    protected abstract Vector2[] getSwitchersPositions();
    protected abstract Vector2[] getOtherSwitchersPositions();
    protected abstract Vector2[] getAntennaPositions();
    protected abstract Vector2[] getPumpPositions();
}
