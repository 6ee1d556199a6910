/*
 * Sets up one engine variant on top of Engine20Controller. It supplies the texture list, a texture
 * index for each part, part counts, diameters and layout positions. It also adds two water waves
 * and a blinking loop for the inherited flashing lamp. startAnimations runs the inherited
 * animations and then starts that lamp loop. createWaves builds the waves, animateWaves switches
 * them on, and act keeps their animated flag matched to the controller's on every frame.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.view.EngineWaterView;

public class Engine20_2Controller extends Engine20Controller {

    /**
     * The index getters below are positions in this array. Each position from 0 to 8 is claimed by
     * exactly one getter, so reordering the paths changes which sprite each part draws.
     */
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_48/en48_el1_1.png",
            "sprites/digger/engine/engine_48/en48_el1_2.png",
            "sprites/digger/engine/engine_48/en48_el2.png",
            "sprites/digger/engine/engine_48/en48_el3.png",
            "sprites/digger/engine/engine_48/en48_el4.png",
            "sprites/digger/engine/engine_48/en48_el5.png",
            "sprites/digger/engine/engine_48/en48_el6.png",
            "sprites/digger/engine/engine_48/en48_el7.png",
            "sprites/digger/engine/engine_48/en48_el8.png"
    };

    /**
     * Both are set only in createWaves, and animateWaves and act use them without a null check, so
     * createWaves must run before either.
     */
    private EngineWaterView waveLeft;
    private EngineWaterView waveRight;

    public Engine20_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void startAnimations() {
        super.startAnimations();

        animateLamp();
    }

    /**
     * After a one-off random delay of 0.2 to 0.8 s, the lamp fades in and out forever. Each fade
     * lasts a flashingTime drawn once between 0.1 and 0.3 s, so a value of 0.2 gives a 0.4 s
     * blink. The hasActions guard stops a second loop from being stacked if startAnimations runs
     * again while one is live.
     */
    private void animateLamp() {
        if (flashingLampWithPipe != null && !flashingLampWithPipe.hasActions()) {
            float flashingTime = MathUtils.random(0.1f, 0.3f);
            float delayTime = MathUtils.random(0.2f, 0.8f);

            flashingLampWithPipe.addAction(
                    Actions.delay(delayTime,
                            Actions.forever(
                                    Actions.sequence(
                                            Actions.alpha(1, flashingTime),
                                            Actions.alpha(0, flashingTime),
                                            Actions.run(() -> {
                                                // This runs at the end of every blink. While the
                                                // controller is animated the loop goes on; otherwise
                                                // clearing the actions ends the forever loop with
                                                // the lamp faded out, and a later call can start a
                                                // new loop.
                                                if (isAnimated()) {
                                                    return;
                                                }
                                                flashingLampWithPipe.clearActions();
                                            })
                                    )
                            )
                    )

            );
        }
    }

    @Override
    protected Vector2 getPropulsorPosition(int index) {
        // Propulsors sit 38.5 units apart on one row, so index 0 gives (32, 21) and index 1, the
        // last of the two, gives (70.5, 21).
        return new Vector2(index * 38.5f + 32, 21);
    }

    @Override
    protected Vector2 getBubblePosition(int index) {
        // The index is ignored, so the single bubble is always at (23, 16).
        return new Vector2(22.5f + 1, 16);
    }

    @Override
    protected Vector2 getPulleyPosition(int index) {
        // Only indices 0 and 1 have a position, matching the pulley quantity of 2; any other index
        // falls through to null.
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
        return new Vector2(66, 90);
    }

    @Override
    protected void createWaves() {
        // Both waves share one drawable
        Texture texture = getAssetManager().get(getTexturesPaths()[getWaveIndex()], Texture.class);
        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(texture));
        // Each wave is 22 by 14 units before scaling. Both sit at y 11, the left one at x 22 and
        // the right one 36 units further at x 58.
        waveLeft = new EngineWaterView(ScaleHelper.scale(22), ScaleHelper.scale(14), drawable);
        waveLeft.setTouchable(Touchable.disabled);
        ScaleHelper.setPosition(waveLeft, 22, 11);
        addActor(waveLeft);

        waveRight = new EngineWaterView(ScaleHelper.scale(22), ScaleHelper.scale(14), drawable);
        waveRight.setTouchable(Touchable.disabled);
        ScaleHelper.setPosition(waveRight, 58, 11);
        addActor(waveRight);
    }

    @Override
    protected void animateWaves() {
        // This only switches the waves on; act switches them back off once isAnimated turns false.
        waveLeft.setAnimated(true);
        waveRight.setAnimated(true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Comparing first means setAnimated runs only when the flag actually changes, not on every
        // frame.
        if (isAnimated() != waveLeft.isAnimated()) {
            waveLeft.setAnimated(isAnimated());
        }
        if (isAnimated() != waveRight.isAnimated()) {
            waveRight.setAnimated(isAnimated());
        }
    }

    @Override
    protected int getPropulsorQuantity() {
        return 2;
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
        return 3;
    }

    @Override
    protected int getPropulsorIndex() {
        return 4;
    }

    @Override
    protected int getBubbleIndex() {
        return 6;
    }

    @Override
    protected int getPulleyIndex() {
        return 8;
    }

    @Override
    protected int getGearIndex() {
        return 7;
    }

    @Override
    protected int getLampWithPipeIndex() {
        return 1;
    }

    @Override
    protected int getPipeCapIndex() {
        return 2;
    }

    @Override
    protected int getWaveIndex() {
        return 5;
    }

    @Override
    protected int getFlashingLampWithPipeIndex() {
        return 0;
    }
}
