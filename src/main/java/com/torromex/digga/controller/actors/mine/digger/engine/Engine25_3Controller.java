/*
 * Adds an indicator light, a sliding wave strip, a swinging arrow and three bobbing buttons to the
 * engine layout that Engine25Controller builds, and supplies that superclass with part positions,
 * sizes and texture indices through the overridden getters. createViews lets the superclass create
 * its parts first, then adds the extra actors. startAnimations starts the superclass animations
 * and then three looping effects. Each loop checks isAnimated() at the end of every cycle and
 * removes itself once that returns false, so a stop takes effect only after the current cycle has
 * finished.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.views.ScissorGroup;

import java.util.LinkedList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class Engine25_3Controller extends Engine25Controller {

    /**
     * Sprites for every part, picked by index: 0 base background, 1 and 2 gears, 3 pipes, 4 wave,
     * 5 arrow, 6 button, 7 light, 8 fan, 9 valve, 11 both bubbles; reordering entries changes
     * which sprite each part gets.
     */
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_64/en64_el1.png",
            "sprites/digger/engine/engine_64/en64_el2.png",
            "sprites/digger/engine/engine_64/en64_el3.png",
            "sprites/digger/engine/engine_64/en64_el4.png",
            "sprites/digger/engine/engine_64/en64_el5.png",
            "sprites/digger/engine/engine_64/en64_el6.png",
            "sprites/digger/engine/engine_64/en64_el7.png",
            "sprites/digger/engine/engine_64/en64_el8.png",
            "sprites/digger/engine/engine_64/en64_el9.png",
            "sprites/digger/engine/engine_64/en64_el10.png",
            "sprites/digger/engine/engine_64/en64_el11.png",
            "sprites/digger/engine/engine_64/en64_el12.png"
    };

    /**
     * These four are created in createViews and read by the animate methods, so startAnimations
     * must not run before createViews.
     */
    private Image wave;
    private Image arrow;
    private List<Image> buttons;
    private ScissorGroup waveContainer;

    public Engine25_3Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // The superclass parts, including fan, must exist before this method reorders them, so
        // super.createViews() has to come first.
        super.createViews();
        AssetManager assetManager = getAssetManager();
        String[] texturesPaths = getTexturesPaths();

        // Texture 7, placed 10 scaled units right of the horizontal centre and 25 up; nothing in
        // this class animates it.
        Image errorLight = new Image(assetManager.get(texturesPaths[7], Texture.class));
        ScaleHelper.setSize(errorLight, 27, 27);
        errorLight.setPosition(
                getWidth() / 2f + ScaleHelper.scale(10), ScaleHelper.scale(25));
        addActor(errorLight);

        // Puts the superclass fan above everything added so far, including the light just added;
        // the wave, arrow and buttons are added after this line and still draw over it.
        fan.toFront();

        waveContainer = new ScissorGroup();
        ScaleHelper.setSize(waveContainer, 14, 9);
        // Anchored by its bottom-right corner 12 scaled units in from this actor's right edge, so
        // the 14 by 9 container sits at the right side.
        waveContainer.setPosition(getWidth() - ScaleHelper.scale(12f), ScaleHelper.scale(5), Align.bottomRight);
        addActor(waveContainer);

        // A TiledDrawable repeats the texture across the image's width instead of stretching it,
        // so the 45-wide strip stays continuous while it slides.
        TiledDrawable waveImage = new TiledDrawable(new TextureRegion(
                assetManager.get(texturesPaths[4], Texture.class)));
        wave = new Image(waveImage);
        ScaleHelper.setSize(wave, 45, 7);
        // The strip's right edge is aligned with the container's right edge and the strip is
        // centred vertically; animateWave jumps back to this same spot every cycle.
        wave.setPosition(waveContainer.getWidth(), waveContainer.getHeight() / 2f, Align.right);
        waveContainer.addActor(wave);

        arrow = new Image(assetManager.get(texturesPaths[5], Texture.class));
        ScaleHelper.setSize(arrow, 1, 6.5f);
        arrow.setPosition(ScaleHelper.scale(41), ScaleHelper.scale(24));
        addActor(arrow);

        buttons = new LinkedList<>();
        // Three buttons in one row at x = 60, 64.2 and 68.4 scaled units, all at y = 5.
        for (int i = 0; i < 3; i++) {
            Image button = new Image(assetManager.get(texturesPaths[6], Texture.class));
            ScaleHelper.setSize(button, 2.5f, 2.5f);
            button.setPosition(ScaleHelper.scale(60 + i * 4.2f), ScaleHelper.scale(5));
            addActor(button);
            buttons.add(button);
        }
    }

    @Override
    protected void startAnimations() {
        // Each of the three animate methods skips an actor that already has actions, so calling
        // this again while loops are running does not stack a second loop.
        super.startAnimations();
        animateWave();
        animateArrow();
        animateButtons();
    }

    /**
     * Each button rises 6 scaled units and comes back down, each leg taking its own random 0.1 to
     * 1 second, so the three drift out of step; startY is read once here, and because the stop
     * check runs only after the downward move, a stopped button rests where it started.
     */
    private void animateButtons() {
        for (Image button : buttons) {
            if (button.hasActions()) {
                continue;
            }
            float duration = MathUtils.random(0.1f, 1f);
            float startY = button.getY();
            button.addAction(forever(sequence(
                    moveTo(button.getX(), startY +
                                    ScaleHelper.scale(6), duration, Interpolation.swing),
                    moveTo(button.getX(), startY, duration, Interpolation.swing),
                    run(() -> {
                        if (isAnimated()) {
                            return;
                        }

                        // Clearing the button's actions also removes the forever loop that this
                        // run belongs to, which ends the animation.
                        button.clearActions();
                    })
            )));
        }
    }

    /**
     * Swings the arrow between +15 and -15 degrees, each leg taking the same random 0.2 to 1.2
     * seconds; randomSign decides which side it swings to first. On stop it eases back to 0
     * degrees in half a leg, e.g. 0.3 s when a leg takes 0.6 s.
     */
    private void animateArrow() {
        if (arrow.hasActions()) {
            return;
        }

        // Rotation is applied around this origin, so the arrow pivots on its bottom end rather
        // than its centre.
        arrow.setOrigin(Align.bottom);
        float duration = MathUtils.random(0.2f, 1.2f);
        int sign = MathUtils.randomSign();
        RepeatAction repeatAction = forever(sequence(
                rotateTo(sign * 15, duration, Interpolation.swing),
                rotateTo(-sign * 15, duration, Interpolation.swing),
                run(() -> {
                    if (isAnimated()) {
                        return;
                    }

                    // The loop is cleared before the reset rotation is added; adding the reset
                    // first would let clearActions remove it as well.
                    arrow.clearActions();
                    arrow.addAction(rotateTo(0f, duration / 2,  Interpolation.swingIn));
                })
        ));

        arrow.addAction(repeatAction);
    }

    /**
     * Slides the strip 15 scaled units right over a random 1 to 2 seconds with fade easing, then
     * snaps it back at once, because the second moveToAligned has no duration; since the stop
     * check follows the snap, a stopped strip always rests at its start position.
     */
    private void animateWave() {
        if (wave.hasActions()) {
            return;
        }

        float duration = MathUtils.random(1f, 2f);

        RepeatAction repeatAction = forever(sequence(
                moveToAligned(waveContainer.getWidth() + ScaleHelper.scale(15),
                        waveContainer.getHeight() / 2f, 						Align.right, duration, Interpolation.fade),
                moveToAligned(waveContainer.getWidth(),
                        waveContainer.getHeight() / 2f, Align.right),
                run(() -> {
                    if (isAnimated()) {
                        return;
                    }

                    wave.clearActions();
                })
        ));

        wave.addAction(repeatAction);
    }

    @Override
    protected Vector2 getBubblePosition() {
        // Both bubbles sit 2 scaled units below the top edge; the horizontal bubble is 2 units
        // further right (18 against 16).
        return new Vector2(ScaleHelper.scale(16), getHeight() - ScaleHelper.scale(2));
    }

    @Override
    protected Vector2 getFanPosition() {
        return new Vector2(getWidth() / 2f + ScaleHelper.scale(17.5f),
                ScaleHelper.scale(32.5f));
    }

    @Override
    protected Vector2 getBackBigGearPosition() {
        return new Vector2(getWidth() / 2f - (ScaleHelper.scale(2)), ScaleHelper.scale(13));
    }

    @Override
    protected Vector2 getValvePosition() {
        return new Vector2(ScaleHelper.scale(7), ScaleHelper.scale(46));
    }

    @Override
    protected Vector2 getBackSmallGearPosition() {
        return new Vector2(ScaleHelper.scale(25), ScaleHelper.scale(27.5f));
    }

    @Override
    protected Vector2 getBackSmallGearSize() {
        // Unlike the position getters, the sizes here and in getPipesSize are returned unscaled.
        return new Vector2(15, 15);
    }

    @Override
    protected Vector2 getPipesSize() {
        return new Vector2(87, 101);
    }

    @Override
    protected Vector2 getPipesPosition() {
        return new Vector2(0, 0);
    }

    @Override
    protected Vector2 getHorizontalBubblePosition() {
        return new Vector2(ScaleHelper.scale(18),
                getHeight() - ScaleHelper.scale(2));
    }

    @Override
    protected String[] getTexturesPaths() {
        // Returns the shared static array rather than a copy, so every instance reads the same
        // paths.
        return TEXTURES_PATHS;
    }

    @Override
    protected int getBackBigGearImageIndex() {
        return 1;
    }

    @Override
    protected int getBackSmallGearImageIndex() {
        return 2;
    }

    @Override
    public int getBaseBgImageIndex() {
        return 0;
    }

    @Override
    protected int getBubbleImageIndex() {
        // The bubble and the horizontal bubble use the same texture, index 11.
        return 11;
    }

    @Override
    protected int getFanImageIndex() {
        return 8;
    }

    @Override
    protected int getHorizontalBubleImageIndex() {
        return 11;
    }

    @Override
    protected int getPipesImageIndex() {
        return 3;
    }

    @Override
    protected int getValveImageIndex() {
        return 9;
    }

}
