/*
 * Lays out and animates a family of engine sprites whose parts are all optional. For each part, a
 * subclass supplies an index into getTexturesPaths() or a negative value to omit it, plus counts,
 * positions and diameters. createViews builds the parts that exist, back to front. startAnimations
 * then attaches looping rotations to the gear, pulleys, propulsors and pipe cap, and hands the
 * waves to the subclass. Each loop ends its cycle with a step that clears the part's actions once
 * isAnimated() is false, and hasActions() guards keep repeated starts from stacking loops.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.common.ScaleHelper;

abstract class Engine20Controller extends BaseEngineController {

    private Image backImage;
    private Image lampWithPipe;
    /**
     * Protected so a subclass can animate it; it stays null when the flashing-lamp index is
     * negative.
     */
    protected Image flashingLampWithPipe;
    private Image gear;
    private Image pipeCap;

    private Array<Image> bubbles;
    private Array<Image> pulleys;
    private Array<Image> propulsors;

    protected Engine20Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {

        // The arrays are created before any part is built, so the animate loops run over an empty
        // array, not null, when a part is absent.
        pulleys = new Array<>();
        bubbles = new Array<>();
        propulsors = new Array<>();

        if (isBackImageExists()) {
            backImage = new Image(getAssetManager().get(getTexturesPaths()[getBackTextureIndex()], Texture.class));
            backImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(backImage, 120, 103);
            backImage.setPosition(getWidth() / 2, 0, Align.bottom);
            addActor(backImage);
        }

        if (isLampWithPipeImageExists()) {
            lampWithPipe = new Image(getAssetManager().get(getTexturesPaths()[getLampWithPipeIndex()], Texture.class));
            lampWithPipe.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(lampWithPipe, 68, 38);
            lampWithPipe.setPosition(getWidth() / 2, ScaleHelper.scale(65), Align.bottom);
            addActor(lampWithPipe);
        }

        // Same size and position as lampWithPipe, so it lies exactly over it; alpha starts at 0,
        // so only the plain lamp shows until something fades this one in.
        if (isFlashingLampWithPipeImageExists()) {
            flashingLampWithPipe = new Image(getAssetManager().get(getTexturesPaths()[getFlashingLampWithPipeIndex()], Texture.class));
            flashingLampWithPipe.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(flashingLampWithPipe, 68, 38);
            flashingLampWithPipe.setPosition(getWidth() / 2, ScaleHelper.scale(65), Align.bottom);
            flashingLampWithPipe.getColor().a = 0.0f;
            addActor(flashingLampWithPipe);
        }

        if (isGearImageExists()) {
            gear = new Image(getAssetManager().get(getTexturesPaths()[getGearIndex()], Texture.class));
            gear.setTouchable(Touchable.disabled);
            // Subclass sizes and positions are in the same unscaled units as the literal sizes and
            // also go through ScaleHelper; the origin is set after sizing so the gear rotates
            // about its centre.
            ScaleHelper.setSize(gear, getGearDiameter(), getGearDiameter());
            ScaleHelper.setPosition(gear, getGearPosition().x, getGearPosition().y, Align.center);
            gear.setOrigin(Align.center);
            addActor(gear);
        }

        if (isPulleyImageExists()) {
            // getPulleyPosition is called for each i from 0 to getPulleyQuantity() - 1, so the
            // quantity must not exceed the positions the subclass can return; bubbles and
            // propulsors below follow the same rule.
            for (int i = 0; i < getPulleyQuantity(); i++) {
                Image pulley = new Image(getAssetManager().get(getTexturesPaths()[getPulleyIndex()], Texture.class));
                pulley.setTouchable(Touchable.disabled);
                ScaleHelper.setSize(pulley, getPulleyDiameter(), getPulleyDiameter());
                ScaleHelper.setPosition(pulley, getPulleyPosition(i).x, getPulleyPosition(i).y, Align.center);
                pulley.setOrigin(Align.center);
                addActor(pulley);
                pulleys.add(pulley);
            }
        }

        if (isBubbleImageExists()) {
            for (int i = 0; i < getBubbleQuantity(); i++) {
                Image bubble = new Image(getAssetManager().get(getTexturesPaths()[getBubbleIndex()], Texture.class));
                bubble.setTouchable(Touchable.disabled);
                ScaleHelper.setSize(bubble, 2, 2);
                ScaleHelper.setPosition(bubble, getBubblePosition(i).x, getBubblePosition(i).y, Align.center);

                addActor(bubble);
                bubbles.add(bubble);
            }
        }


        if (isPropulsorImageExists()) {
            for (int i = 0; i < getPropulsorQuantity(); i++) {
                Image propulsor = new Image(getAssetManager().get(getTexturesPaths()[getPropulsorIndex()], Texture.class));
                propulsor.setTouchable(Touchable.disabled);
                ScaleHelper.setSize(propulsor, 14, 14);
                ScaleHelper.setPosition(propulsor, getPropulsorPosition(i).x, getPropulsorPosition(i).y, Align.center);
                propulsor.setOrigin(Align.center);
                addActor(propulsor);
                propulsors.add(propulsor);
            }
        }

        if (isPipeCapExists()) {
            pipeCap = new Image(getAssetManager().get(getTexturesPaths()[getPipeCapIndex()], Texture.class));
            pipeCap.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(pipeCap, 22, 13);
            ScaleHelper.setPosition(pipeCap, getPipeCapPosition().x, getPipeCapPosition().y, Align.bottom);
            // With the origin at the bottom-right corner, the cap's rotation pivots about that
            // corner instead of its centre.
            pipeCap.setOrigin(Align.bottomRight);
            addActor(pipeCap);
        }

        // Runs last, so any actors the subclass adds here draw above every other part.
        if (isWaveImageExists()) {
            createWaves();
        }

    }

    @Override
    protected void startAnimations() {
        // animateWaves runs even when the wave index is negative, so a subclass without waves must
        // still accept this call.
        animatePulleys();
        animateGear();
        animatePropulsors();
        animateWaves();
        animateCap();
    }

    private void animateCap() {
        if (pipeCap != null && !pipeCap.hasActions()) {
            float time = MathUtils.random(0.2f, 0.4f);
            float delay = MathUtils.random(0.2f, 0.5f);

            // The delay sits inside the forever, so it repeats before every swing. The rotations
            // sum to zero (-75, four 10-degree wobbles, +75), so the cap is back at its start
            // angle at the stop check. With time 0.3, the rotations take 0.3 + 4 × 0.15 + 0.3 =
            // 1.2 s, plus the delay.
            pipeCap.addAction(
                    Actions.forever(
                            Actions.sequence(
                                    Actions.delay(delay),
                                    Actions.rotateBy(-75, time),
                                    Actions.rotateBy(10, time * 0.5f),
                                    Actions.rotateBy(-10, time * 0.5f),
                                    Actions.rotateBy(10, time * 0.5f),
                                    Actions.rotateBy(-10, time * 0.5f),
                                    Actions.rotateBy(75, time),
                                    Actions.run(() -> {
                                        if (isAnimated()) return;

                                        pipeCap.clearActions();
                                    })
                            )
                    )
            );
        }
    }

    private void animatePropulsors() {
        for (Image propulsor : propulsors) {
            if (propulsor.hasActions()) continue;

            // Duration and delay are drawn once per part when its loop is built, so each propulsor
            // keeps its own pace until it is stopped and restarted.
            float time = MathUtils.random(0.4f, 0.5f);
            float delay = MathUtils.random(0.2f, 0.8f);

            propulsor.addAction(
                    Actions.delay(delay,
                            Actions.forever(
                                    Actions.sequence(
                                            Actions.rotateBy(MathUtils.randomSign() * 180, time),
                                            Actions.run(()-> {
                                                if (isAnimated()) return;
                                                propulsor.clearActions();
                                            })
                                    )
                            )
                    )
            );
        }
    }

    private void animateGear() {
        if (gear.hasActions()) return;

        float time = MathUtils.random(0.2f, 1f);
        float delay = MathUtils.random(0.2f, 0.8f);
        // One direction for the whole loop; each half turn takes between 0.2 and 1 s.
        int direction = MathUtils.randomSign();

        gear.addAction(
                Actions.delay(delay,
                        Actions.forever(
                                Actions.sequence(
                                        Actions.rotateBy(direction * 180, time),
                                        Actions.run(()-> {
                                            if (isAnimated()) return;
                                            gear.clearActions();
                                        })
                                )
                        )
                )
        );
    }

    private void animatePulleys() {
        for (Image pulley : pulleys) {
            if (pulley.hasActions()) continue;

            // Each pulley draws its own pace and direction, so neighbouring pulleys may spin at
            // different speeds and ways.
            float time = MathUtils.random(0.2f, 1f);
            float delay = MathUtils.random(0.2f, 0.8f);

            pulley.addAction(
                    Actions.delay(delay,
                            Actions.forever(
                                    Actions.sequence(
                                            Actions.rotateBy(MathUtils.randomSign() * 180, time),
                                            Actions.run(()-> {
                                                if (isAnimated()) return;
                                                pulley.clearActions();
                                            })
                                    )
                            )
                    )
            );
        }
    }

    /**
     * A part counts as present for any non-negative index; for a missing part, createViews never
     * reads its quantity or position getters.
     */
    private boolean isBackImageExists() {
        return getBackTextureIndex() >= 0;
    }

    private boolean isLampWithPipeImageExists() {
        return getLampWithPipeIndex() >= 0;
    }

    private boolean isFlashingLampWithPipeImageExists() {
        return getFlashingLampWithPipeIndex() >= 0;
    }

    private boolean isPropulsorImageExists() {
        return getPropulsorIndex() >= 0;
    }

    private boolean isWaveImageExists() {
        return getWaveIndex() >= 0;
    }

    private boolean isBubbleImageExists() {
        return getBubbleIndex() >= 0;
    }

    private boolean isGearImageExists() {
        return getGearIndex() >= 0;
    }

    private boolean isPulleyImageExists() {
        return getPulleyIndex() >= 0;
    }

    public boolean isPipeCapExists() {
        return getPipeCapIndex() >= 0;
    }

    /**
     * Each index getter returns a slot in getTexturesPaths(), or a negative value when the engine
     * lacks that part.
     */
    public abstract int getBackTextureIndex();

    protected abstract int getLampWithPipeIndex();

    protected abstract int getFlashingLampWithPipeIndex();

    protected abstract int getPropulsorIndex();

    protected abstract int getWaveIndex();

    protected abstract int getBubbleIndex();

    protected abstract int getGearIndex();

    protected abstract int getPulleyIndex();

    protected abstract int getPipeCapIndex();

    /**
     * createWaves runs only for a non-negative getWaveIndex(), while animateWaves runs on every
     * startAnimations call.
     */
    protected abstract void createWaves();

    protected abstract void animateWaves();

    protected abstract Vector2 getGearPosition();

    /**
     * Read only when getPipeCapIndex() is non-negative, so an engine without a cap may return
     * null.
     */
    protected abstract Vector2 getPipeCapPosition();

    protected abstract float getGearDiameter();

    protected abstract int getPulleyQuantity();

    protected abstract Vector2 getPulleyPosition(int num);

    protected abstract float getPulleyDiameter();

    protected abstract int getBubbleQuantity();

    protected abstract Vector2 getBubblePosition(int num);

    protected abstract int getPropulsorQuantity();

    protected abstract Vector2 getPropulsorPosition(int index);

}
