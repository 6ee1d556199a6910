/*
 * Sets up the shared engine layout with eight textures: one bubble, one propulsor, one gear, three
 * pulleys and no pipe cap. On top of that layout it adds a lamp that fades in and out over the
 * plain lamp. It also adds a water view whose animated flag is matched to the controller's on
 * every frame.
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

public class Engine20_1Controller extends Engine20Controller {

    /**
     * Slots read by the getters below: 0 flashing lamp, 1 lamp with pipe, 2 back, 3 propulsor, 4
     * wave, 5 bubble, 6 gear, 7 pulley; reordering entries means updating those getters.
     */
    private final static String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_47/en47_el1_1.png",
            "sprites/digger/engine/engine_47/en47_el1_2.png",
            "sprites/digger/engine/engine_47/en47_el3.png",
            "sprites/digger/engine/engine_47/en47_el4.png",
            "sprites/digger/engine/engine_47/en47_el5.png",
            "sprites/digger/engine/engine_47/en47_el6.png",
            "sprites/digger/engine/engine_47/en47_el7.png",
            "sprites/digger/engine/engine_47/en47_el8.png"
    };

    private EngineWaterView wave;

    public Engine20_1Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void startAnimations() {
        // The shared loops start first, then the lamp, which the shared class only creates and
        // leaves transparent.
        super.startAnimations();
        animateLamp();
    }

    private void animateLamp() {
        if (flashingLampWithPipe == null) return;
        // Skips when the lamp is absent or already flashing, so repeated calls never stack loops.
        if (flashingLampWithPipe.hasActions()) return;

        float time = MathUtils.random(0.1f, 0.3f);
        float delay = MathUtils.random(0.2f, 0.8f);

        // Each flash fades up and down over 0.1 to 0.3 s each way, and the delay applies only
        // before the first flash. The stop check follows the fade-out, so the lamp ends fully
        // transparent and the plain lamp beneath shows.
        flashingLampWithPipe.addAction(
                Actions.delay(delay,
                        Actions.forever(
                                Actions.sequence(
                                        Actions.alpha(1.0f, time),
                                        Actions.alpha(0.0f, time),
                                        Actions.run(() -> {
                                            if (isAnimated()) return;

                                            flashingLampWithPipe.clearActions();
                                        })
                                )
                        )
                )
        );
    }

    @Override
    protected Vector2 getPropulsorPosition(int index) {
        // The index is ignored, which works only while getPropulsorQuantity() returns 1;
        // getBubblePosition relies on the same thing for bubbles.
        return new Vector2(28.5f, 21F);
    }

    @Override
    protected Vector2 getBubblePosition(int num) {
        return new Vector2(23.5f, 16);
    }

    @Override
    protected Vector2 getPulleyPosition(int num) {
        // Covers the three indices that getPulleyQuantity() requests; raising the quantity without
        // adding a case yields a null position.
        switch (num) {
            case 0:
                return new Vector2(39.5f, 48);
            case 1:
                return new Vector2(68.5f, 24);
            case 2:
                return new Vector2(73.5f, 52);
            default:
                return null;
        }
    }

    @Override
    protected Vector2 getGearPosition() {
        return new Vector2(59.5f, 40);
    }

    @Override
    protected void createWaves() {
        Texture texture = getAssetManager().get(getTexturesPaths()[getWaveIndex()], Texture.class);
        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(texture));

        wave = new EngineWaterView(ScaleHelper.scale(14.5f), ScaleHelper.scale(14), drawable);
        wave.setTouchable(Touchable.disabled);
        ScaleHelper.setPosition(wave, 21.2f, 11F);
        addActor(wave);
    }

    @Override
    protected void animateWaves() {
        // Starts the wave directly; act then keeps its flag matched to isAnimated() on later
        // frames.
        wave.setAnimated(true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Other parts stop only at the end of a cycle, but the wave's flag switches on the first
        // frame isAnimated() changes, and only when the two differ.
        if (isAnimated() != wave.isAnimated()) {
            wave.setAnimated(isAnimated());
        }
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
    protected int getBubbleIndex() {
        return 5;
    }

    @Override
    protected int getBubbleQuantity() {
        return 1;
    }

    @Override
    protected int getFlashingLampWithPipeIndex() {
        return 0;
    }

    @Override
    protected float getGearDiameter() {
        return 22.5f;
    }

    @Override
    protected int getGearIndex() {
        return 6;
    }

    @Override
    protected int getLampWithPipeIndex() {
        return 1;
    }

    @Override
    protected int getPipeCapIndex() {
        // Negative, so no cap is built and getPipeCapPosition is never read.
        return -1;
    }

    @Override
    protected Vector2 getPipeCapPosition() {
        return null;
    }

    @Override
    protected int getPropulsorIndex() {
        return 3;
    }

    @Override
    protected int getPropulsorQuantity() {
        return 1;
    }

    @Override
    protected float getPulleyDiameter() {
        return 14;
    }

    @Override
    protected int getPulleyIndex() {
        return 7;
    }

    @Override
    protected int getPulleyQuantity() {
        return 3;
    }

    @Override
    protected int getWaveIndex() {
        return 4;
    }

}
