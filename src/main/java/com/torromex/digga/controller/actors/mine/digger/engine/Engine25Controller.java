/*
 * Builds the shared layered view and animations for a family of engine variants. Subclasses
 * describe each part through abstract index, size and position methods. createViews adds an
 * optional background, gears, pipes, valve, fan and two bubbles in a fixed back-to-front order,
 * skipping any part whose image index is negative. Every rotating part is collected in rotors,
 * which startAnimations spins, while the two bubbles get their own loops. Each loop checks
 * isAnimated() at the end of its cycle and clears itself when that returns false, and repeated
 * startAnimations calls skip actors that are still animating.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

import java.util.LinkedList;
import java.util.List;

abstract class Engine25Controller extends BaseEngineController {

    /**
     * Rotating parts gathered by createViews. Subclasses may append more after calling
     * super.createViews(), and those are spun as well.
     */
    protected List<Image> rotors;
    /**
     * Left null when getFanImageIndex() is negative.
     */
    protected Image fan;

    /**
     * Both bubble fields stay null when their index is negative, and the animate methods check for
     * that.
     */
    private Image horizontalBubble;
    private Image bubble;

    protected Engine25Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // Sizes passed to ScaleHelper.setSize are unscaled units, while the positions from the
        // abstract getters are expected to be scaled already.
        final AssetManager am = getAssetManager();
        final String[] texturesPaths = getTexturesPaths();

        // A fresh list on every createViews call, so rotors from an earlier build are not spun
        // again.
        rotors = new LinkedList<>();

        if (isBaseBgImageExists()) {
            // A negative image index means the part is skipped. Any non-negative index must be
            // valid in getTexturesPaths().
            final Image baseBg = new Image(am.get(texturesPaths[getBaseBgImageIndex()], Texture.class));
            baseBg.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(baseBg, 120, 103);
            // Align.bottom places the image's bottom-centre at this point, so the background is
            // centred horizontally and sits on the controller's bottom edge.
            baseBg.setPosition(
                    getWidth() / 2,
                    0,
                    Align.bottom);
            addActor(baseBg);
        }

        if (isBackBigGearExists()) {
            final Image gear = new Image(am.get(texturesPaths[getBackBigGearImageIndex()], Texture.class));
            ScaleHelper.setSize(gear, 45, 45);
            final Vector2 pos = getBackBigGearPosition();
            gear.setPosition(pos.x, pos.y);
            addActor(gear);
            rotors.add(gear);
        }

        if (isBackSmallGearExists()) {
            final Image gear = new Image(am.get(texturesPaths[getBackSmallGearImageIndex()], Texture.class));
            ScaleHelper.setSize(gear, getBackSmallGearSize().x, getBackSmallGearSize().y);
            final Vector2 pos = getBackSmallGearPosition();
            gear.setPosition(pos.x, pos.y);
            addActor(gear);
            rotors.add(gear);
        }

        if (isPipesImageExists()) {
            final Image pipes = new Image(am.get(texturesPaths[getPipesImageIndex()], Texture.class));
            ScaleHelper.setSize(pipes, getPipesSize().x, getPipesSize().y);
            // Pipes are always centred on the bottom edge at the size from getPipesSize().
            pipes.setPosition(getWidth() / 2, 0, Align.bottom);
            addActor(pipes);
        }

        if (isValveImageExists()) {
            final Image valve = new Image(am.get(texturesPaths[getValveImageIndex()], Texture.class));
            ScaleHelper.setSize(valve, 21, 21);
            final Vector2 pos = getValvePosition();
            valve.setPosition(pos.x, pos.y);
            addActor(valve);
            rotors.add(valve);
        }

        if (isFanImageExists()) {
            fan = new Image(am.get(texturesPaths[getFanImageIndex()], Texture.class));
            ScaleHelper.setSize(fan, 12, 12);
            final Vector2 pos = getFanPosition();
            fan.setPosition(pos.x, pos.y);
            addActor(fan);
            rotors.add(fan);
        }

        if (isHorizontalBubbleImageExists()) {
            horizontalBubble = new Image(am.get(texturesPaths[getHorizontalBubleImageIndex()], Texture.class));
            ScaleHelper.setSize(horizontalBubble, 7.5f, 3);
            final Vector2 pos = getHorizontalBubblePosition();
            horizontalBubble.setPosition(pos.x, pos.y);
            addActor(horizontalBubble);
        }

        if (isBubbleImageExists()) {
            bubble = new Image(am.get(texturesPaths[getBubbleImageIndex()], Texture.class));
            ScaleHelper.setSize(bubble, 3.5f, 3.5f);
            final Vector2 pos = getBubblePosition();
            bubble.setPosition(pos.x, pos.y);
            addActor(bubble);
        }
    }

    @Override
    protected void startAnimations() {
        // The origin is set here, after createViews has sized each image, so that rotation happens
        // around the image centre.
        for (Image rotor : rotors) {
            rotor.setOrigin(Align.center);
            // Skips rotors that are already spinning, so calling this again does not stack a
            // second forever action.
            if (rotor.hasActions()) continue;
            float animationDuration = MathUtils.random(0.2f, 1.2f);
            // Each rotor gets its own duration from 0.2 to 1.2 s and a random direction. The
            // delayed run fires as the 360-degree turn finishes, so the stop check happens only at
            // whole turns.
            rotor.addAction(Actions.forever(Actions.parallel(
                    Actions.rotateBy(MathUtils.randomSign() * 360, animationDuration),
                    Actions.delay(animationDuration, Actions.run(() -> {
                        // Once the accumulated angle passes 360000 degrees (1000 turns), it is
                        // reset to 0, which shows the same orientation as a whole number of turns.
                        if (rotor.getRotation() > 360000f) rotor.setRotation(0);
                        if (isAnimated()) return;
                        rotor.clearActions();
                    }))

            )));
        }
        // The bubble methods do nothing when their image was not created, or when it is still
        // animating.
        animateHorizontalBubble();
        animateBubble();
    }

    private void animateBubble() {
        if (bubble != null && !bubble.hasActions()) {
            // One duration for the whole loop, from 1 to 2.5 s per rise.
            float animationDuration = MathUtils.random(1f, 2.5f);
            // The starting height is captured once; every cycle restarts from this y.
            final float y = bubble.getY();
            // The moveTo x target is fixed to the x at build time, so after a reposition the
            // bubble also drifts back toward that x while it rises 8 units and fades out.
            final RepeatAction animation = Actions.forever(
                    Actions.sequence(
                            Actions.alpha(1),
                            Actions.parallel(
                                    Actions.moveTo(
                                            bubble.getX(),
                                            y + ScaleHelper.scale(8),
                                            animationDuration,
                                            Interpolation.exp5In
                                    ),
                                    Actions.alpha(0, animationDuration, Interpolation.smooth)
                            ),
                            Actions.run(() -> {
                                // Respawns at the captured y with x anywhere from
                                // getBubblePosition().x to 20 scaled units to its right, re-read
                                // each cycle so width changes are picked up.
                                bubble.setPosition(MathUtils.random(
                                        getBubblePosition().x,
                                        getBubblePosition().x + ScaleHelper.scale(20)),
                                        y);
                                if (isAnimated()) return;
                                bubble.clearActions();
                            })
                    )
            );
            bubble.addAction(animation);
        }
    }

    private void animateHorizontalBubble() {
        if (horizontalBubble != null && !horizontalBubble.hasActions()) {
            // The rest x and y are captured when the action is built, so the bubble keeps sliding
            // between these fixed points even if the layout changes later.
            float x = horizontalBubble.getX();
            // Used for each leg, so one full right-and-back cycle takes twice this long, for
            // example 2 × 1.5 = 3 s.
            float animationDuration = MathUtils.random(0.6f, 2.6f);
            final RepeatAction animation = Actions.forever(
                    Actions.sequence(
                            Actions.moveTo(
                                    x + ScaleHelper.scale(10),
                                    horizontalBubble.getY(),
                                    animationDuration,
                                    Interpolation.smooth
                            ),
                            Actions.moveTo(
                                    x,
                                    horizontalBubble.getY(),
                                    animationDuration,
                                    Interpolation.smooth
                            ),
                            Actions.run(() -> {
                                if (isAnimated()) return;
                                horizontalBubble.clearActions();
                            })
                    )
            );
            horizontalBubble.addAction(animation);
        }
    }

    protected abstract Vector2 getBubblePosition();
    protected abstract Vector2 getHorizontalBubblePosition();
    protected abstract Vector2 getFanPosition();
    protected abstract Vector2 getBackBigGearPosition();
    protected abstract Vector2 getValvePosition();
    protected abstract Vector2 getBackSmallGearPosition();
    protected abstract Vector2 getBackSmallGearSize();
    protected abstract Vector2 getPipesSize();
    protected abstract Vector2 getPipesPosition();


    protected abstract int getBubbleImageIndex();
    protected abstract int getHorizontalBubleImageIndex();
    protected abstract int getFanImageIndex();
    protected abstract int getBackBigGearImageIndex();
    protected abstract int getValveImageIndex();
    protected abstract int getBackSmallGearImageIndex();
    protected abstract int getPipesImageIndex();
    public abstract int getBaseBgImageIndex();

    /**
     * The is...Exists checks are what createViews uses to decide which parts to build; any
     * negative index disables that part.
     */
    private boolean isBaseBgImageExists() {
        return getBaseBgImageIndex() >= 0;
    }

    public boolean isPipesImageExists() {
        return getPipesImageIndex() >= 0;
    }

    public boolean isBackBigGearExists() {
        return getBackBigGearImageIndex() >= 0;
    }

    public boolean isValveImageExists() {
        return getValveImageIndex() >= 0;
    }

    public boolean isBackSmallGearExists() {
        return getBackSmallGearImageIndex() >= 0;
    }

    public boolean isFanImageExists() {
        return getFanImageIndex() >= 0;
    }

    public boolean isHorizontalBubbleImageExists() {
        return getHorizontalBubleImageIndex() >= 0;
    }

    public boolean isBubbleImageExists() {
        return getBubbleImageIndex() >= 0;
    }
}
