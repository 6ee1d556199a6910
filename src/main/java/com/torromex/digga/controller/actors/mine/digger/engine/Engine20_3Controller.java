/*
 * Sets up another engine variant on top of Engine20Controller, with its own textures, part counts
 * and layout, one wide water wave, and extra lamp and spark images. The constructor adds the extra
 * images right after the base constructor returns. startAnimations runs the inherited animations,
 * then starts a blinking loop for each lamp and a zigzag loop for the spark. Each of these loops
 * checks isAnimated at the end of a cycle and clears itself when it is false, and act keeps the
 * wave's flag matched to the controller's.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.view.EngineWaterView;

public class Engine20_3Controller extends Engine20Controller {

    /**
     * Indices 0 to 6 go to the index getters below, and 7 to 11 are read directly by
     * createExtraViews, so those last five slots must keep their order.
     */
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_49/en49_el1.png",
            "sprites/digger/engine/engine_49/en49_el2.png",
            "sprites/digger/engine/engine_49/en49_el3.png",
            "sprites/digger/engine/engine_49/en49_el4.png",
            "sprites/digger/engine/engine_49/en49_el5.png",
            "sprites/digger/engine/engine_49/en49_el6.png",
            "sprites/digger/engine/engine_49/en49_el7.png",
            "sprites/digger/engine/engine_49/en49_el8_1.png",
            "sprites/digger/engine/engine_49/en49_el8_2.png",
            "sprites/digger/engine/engine_49/en49_el9_1.png",
            "sprites/digger/engine/engine_49/en49_el9_2.png",
            "sprites/digger/engine/engine_49/en49_el10.png"
    };

    /**
     * Built by createWaves; animateWaves and act use it without a null check.
     */
    private EngineWaterView wave;
    /**
     * Each lamp is an on image and an off image stacked at the same spot. The on image starts at
     * alpha 0, and its fades reveal it over the off image and hide it again.
     */
    private Image littleLampOn;
    private Image littleLampOff;
    private Image bigLampOn;
    private Image bigLampOff;
    private Image waveSin;
    /**
     * The spark starts at alpha 0 and is visible only while its animation is fading it in.
     */
    private Image spark;

    public Engine20_3Controller(AssetManager assetManager) {
        super(assetManager);

        createExtraViews();
    }

    /**
     * This reads getWidth to centre the lamps, so the group must already have its width when the
     * constructor calls it. Children draw in the order they are added, so each on image lies above
     * its off image and the spark is drawn above both lamps.
     */
    private void createExtraViews() {
        bigLampOff = new Image(getAssetManager().get(getTexturesPaths()[7], Texture.class));
        bigLampOff.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(bigLampOff, 68, 38);
        // All four lamp images are 68 by 38, centred horizontally and resting on y 65, so they
        // overlap exactly.
        bigLampOff.setPosition(getWidth() / 2.0f, ScaleHelper.scale(65), Align.bottom);
        addActor(bigLampOff);

        bigLampOn = new Image(getAssetManager().get(getTexturesPaths()[8], Texture.class));
        bigLampOn.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(bigLampOn, 68, 38);
        bigLampOn.setPosition(getWidth() / 2.0f, ScaleHelper.scale(65), Align.bottom);
        bigLampOn.getColor().a = 0;
        addActor(bigLampOn);

        littleLampOff = new Image(getAssetManager().get(getTexturesPaths()[10], Texture.class));
        littleLampOff.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(littleLampOff, 68, 38);
        littleLampOff.setPosition(getWidth() / 2.0f, ScaleHelper.scale(65), Align.bottom);
        addActor(littleLampOff);

        littleLampOn = new Image(getAssetManager().get(getTexturesPaths()[9], Texture.class));
        littleLampOn.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(littleLampOn, 68, 38);
        littleLampOn.setPosition(getWidth() / 2.0f, ScaleHelper.scale(65), Align.bottom);
        littleLampOn.getColor().a = 0;
        addActor(littleLampOn);

        spark = new Image(getAssetManager().get(getTexturesPaths()[11], Texture.class));
        spark.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(spark, 37, 23);
        ScaleHelper.setPosition(spark, 23, 41, Align.center);
        // A centred origin makes the 90-degree turns pivot the spark in place instead of swinging
        // it about a corner.
        spark.setOrigin(Align.center);
        spark.getColor().a = 0;
        addActor(spark);
    }

    @Override
    protected void startAnimations() {
        super.startAnimations();

        animateBigLamp();
        animateLittleLamp();

        startSparkAnimation();
    }

    /**
     * Each cycle waits 1 s, then fades in over 0.02 s while stepping 5 units right. It then
     * alternates 0.05 s moves with 0.02 s quarter turns and fades out, about 1.49 s in all. The
     * moves add up to 0 across and 4 units down (8 + 8 - 20), and the turns add up to -180
     * degrees. For that reason the final run step must restore the position and rotation, or the
     * spark would drift further each cycle.
     */
    private void startSparkAnimation() {
        if (spark != null && !spark.hasActions()) {

            spark.addAction(
                    Actions.forever(
                            Actions.sequence(
                                    Actions.delay(1),
                                    Actions.parallel(
                                            Actions.alpha(1, 0.02f),
                                            Actions.moveBy(ScaleHelper.scale(5), 0, 0.05f, Interpolation.pow2)
                                    ),
                                    Actions.rotateBy(90, 0.02f, Interpolation.pow2),
                                    Actions.moveBy(ScaleHelper.scale(0), ScaleHelper.scale(8), 0.05f, Interpolation.pow2),
                                    Actions.rotateBy(-90, 0.02f, Interpolation.pow2),
                                    Actions.moveBy(ScaleHelper.scale(5), 0, 0.05f, Interpolation.pow2),
                                    Actions.rotateBy(90, 0.02f, Interpolation.pow2),
                                    Actions.moveBy(ScaleHelper.scale(0), ScaleHelper.scale(8), 0.05f, Interpolation.pow2),
                                    Actions.rotateBy(-90, 0.02f, Interpolation.pow2),
                                    Actions.moveBy(ScaleHelper.scale(6), ScaleHelper.scale(0), 0.05f, Interpolation.pow2),
                                    Actions.rotateBy(-90, 0.02f, Interpolation.pow2),
                                    Actions.moveBy(ScaleHelper.scale(0), ScaleHelper.scale(-20), 0.05f, Interpolation.pow2),
                                    Actions.rotateBy(-90, 0.02f, Interpolation.pow2),
                                    Actions.moveBy(ScaleHelper.scale(-16), ScaleHelper.scale(0), 0.05f, Interpolation.pow2),
                                    Actions.alpha(0, 0.02f),
                                    Actions.run(() -> {
                                        // The reset happens before the isAnimated check, so even
                                        // the last cycle leaves the spark at its start, level and
                                        // already faded out.
                                        ScaleHelper.setPosition(spark, 23, 41, Align.center);
                                        spark.setRotation(0);
                                        if (isAnimated()) {
                                            return;
                                        }
                                        spark.clearActions();
                                    })
                            )
                    )
            );
        }
    }

    /**
     * The little lamp blinks like the big one but faster and offset. It waits 0.2 to 0.8 s before
     * the first blink, then uses fades of 0.1 to 0.3 s each. Both values are drawn once per call,
     * so one loop keeps a fixed rhythm until it ends and is restarted.
     */
    private void animateLittleLamp() {
        if (littleLampOn != null && !littleLampOn.hasActions()) {
            float flashingTime = MathUtils.random(0.1f, 0.3f);
            float delayTime = MathUtils.random(0.2f, 0.8f);

            littleLampOn.addAction(
                    Actions.delay(delayTime,
                            Actions.forever(
                                    Actions.sequence(
                                            Actions.alpha(1, flashingTime),
                                            Actions.alpha(0, flashingTime),
                                            Actions.run(() -> {
                                                // Once the controller stops animating, this ends the
                                                // loop after the current blink. The lamp is then
                                                // left with no actions, so the next startAnimations
                                                // passes the hasActions guard and starts it again.
                                                if (isAnimated()) {
                                                    return;
                                                }
                                                littleLampOn.clearActions();
                                            })
                                    )
                            )
                    )
            );
        }
    }

    /**
     * There is no start delay here, and each fade takes 0.6 to 1.2 s, so one full blink lasts 1.2
     * to 2.4 s.
     */
    private void animateBigLamp() {
        if (bigLampOn != null && !bigLampOn.hasActions()) {
            float flashingTime = MathUtils.random(0.6f, 1.2f);

            bigLampOn.addAction(
                    Actions.forever(
                            Actions.sequence(
                                    Actions.alpha(1, flashingTime),
                                    Actions.alpha(0, flashingTime),
                                    Actions.run(() -> {
                                        if (isAnimated()) {
                                            return;
                                        }
                                        bigLampOn.clearActions();
                                    })
                            )
                    )
            );
        }
    }

    @Override
    protected Vector2 getPropulsorPosition(int index) {
        // Three propulsors are spaced 17.5 units apart: x is 32.5, 50 and 67.5 for indices 0, 1
        // and 2, all at y 21.
        return new Vector2(index * 17.5f + 32.5f, 21);
    }

    @Override
    protected Vector2 getBubblePosition(int index) {
        // The index is ignored, so the single bubble is fixed at (26.5, 16).
        return new Vector2(26.5f, 16);
    }

    @Override
    protected Vector2 getPulleyPosition(int index) {
        // Only indices 0 and 1 return a position; any other index returns null.
        switch (index) {
            case 0:
                return new Vector2(33.5f, 45.5f);
            case 1:
                return new Vector2(71.5f, 53.5f);
        }
        return null;
    }

    @Override
    protected Vector2 getGearPosition() {
        return new Vector2(53.5f, 42);
    }

    @Override
    protected Vector2 getPipeCapPosition() {
        return new Vector2(71, 91);
    }

    @Override
    protected void createWaves() {
        Texture texture = getAssetManager().get(getTexturesPaths()[getWaveIndex()], Texture.class);
        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(texture));

        // A single wave 53 units wide and 14 high, placed at (24.5, 11).
        wave = new EngineWaterView(ScaleHelper.scale(53), ScaleHelper.scale(14), drawable);
        wave.setTouchable(Touchable.disabled);
        ScaleHelper.setPosition(wave, 24.5f, 11);
        addActor(wave);
    }

    @Override
    protected void animateWaves() {
        wave.setAnimated(true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Writing only on a change lets the wave follow the controller's flag without calling
        // setAnimated on every frame.
        if (isAnimated() != wave.isAnimated()) {
            wave.setAnimated(isAnimated());
        }
    }

    @Override
    protected int getPropulsorQuantity() {
        return 3;
    }

    @Override
    protected int getPulleyQuantity() {
        return 2;
    }

    @Override
    protected int getBubbleQuantity() {
        return 1;
    }

    @Override
    protected float getPulleyDiameter() {
        return 12;
    }

    @Override
    protected float getGearDiameter() {
        return 16;
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }

    @Override
    public int getBackTextureIndex() {
        return 2;
    }

    @Override
    protected int getPropulsorIndex() {
        return 3;
    }

    @Override
    protected int getBubbleIndex() {
        return 5;
    }

    @Override
    protected int getPulleyIndex() {
        return -1;
    }

    @Override
    protected int getGearIndex() {
        return 6;
    }

    @Override
    protected int getLampWithPipeIndex() {
        return 0;
    }

    @Override
    protected int getPipeCapIndex() {
        return 1;
    }

    @Override
    protected int getWaveIndex() {
        return 4;
    }

    @Override
    protected int getFlashingLampWithPipeIndex() {
        return -1;
    }
}
